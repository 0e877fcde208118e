package com.huawei.hae.ws.util;

/**
 * <p>
 * <strong>Title:</strong>服务侧常量类
 * </p>
 * <p>
 * <strong>Description:</strong>服务侧常量类
 * </p>
 */
public class ServiceConstants {

	public static final String CACHE_TYPE_NO = "0";// 不缓存
	public static final String CACHE_TYPE_APP = "1";// 缓存-服务级应用级别
	public static final String CACHE_TYPE_PERSONAL = "2";// 缓存-服务级个人级别

	public static final String INFO_KEY_SERVICE_ALIAS = "SERVICEALIAS";// 服务别名
	public static final String INFO_KEY_CACHE_TYPE = "CACHETYPE";// 服务请求方的缓存类型

	public static final String CACHE_ALIAS = "cache.alias";// 服务对象缓存类型
	public static final Integer CACHE_CALL_TIME_OUT = 3000;// 调用ICache默认超时时长，3s

}
