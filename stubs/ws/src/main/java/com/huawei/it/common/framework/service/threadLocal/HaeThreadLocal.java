package com.huawei.it.common.framework.service.threadLocal;

import java.util.Map;

/**
 * Stand-in for the maker's framework class
 * com.huawei.it.common.framework.service.threadLocal.HaeThreadLocal: the HAE info of the request
 * the current thread serves (set by the host framework when a request comes in).
 */
public class HaeThreadLocal {

	private static final ThreadLocal<Map> HAE_INFO_LOCAL = new ThreadLocal<Map>();

	public static Map getHaeInfoLocal() {
		return HAE_INFO_LOCAL.get();
	}

	public static void setHaeInfoLocal(Map haeInfo) {
		HAE_INFO_LOCAL.set(haeInfo);
	}
}
