/*
 * Plain stand-in for the maker's framework class
 * com.huawei.it.common.framework.service.threadLocal.HaeThreadLocal: the HAE info of the request
 * the current thread serves, which the host framework sets; outside it there is none (null).
 */
package com.huawei.it.common.framework.service.threadLocal;

import java.util.Map;

public class HaeThreadLocal {

	public static Map getHaeInfoLocal() {
		return null;
	}
}
