package com.huawei.hae.ws.client;

import com.huawei.hae.ws.ServiceProxy;
import com.huawei.it.common.exception.ApplicationException;

/**
 * 获得rest服务调用代理的工厂。
 **/
public class CommonRestFactory {
	/**
	 * 获得rest服务的调用代理。 涉及安全信息的请求必须使用该方法获取调用代理。
	 * 
	 * @param endpoint
	 *            web service的请求endpoint地址。
	 * @param uid
	 *            用户在域账号
	 * @param token
	 *            调用应用的身份证书。
	 * @param tokenType
	 *            调用应用的应用代码。
	 * @return service的调用代理。
	 * @throws ApplicationException
	 */
	public ServiceProxy getProxy4Endpoint(String endpoint, String uid, String token, String tokenType) throws ApplicationException {
		// Token arguments are checked in setToken; a blank one throws IllegalArgumentException
		// after the proxy is created and before it is returned.
		CommonRestProxy proxy = new CommonRestProxy(endpoint);
		proxy.setToken(uid, token, tokenType);

		return proxy;
	}

	/**
	 * 获得rest服务的调用代理。 不涉及安全信息的请求必须使用该方法获取调用代理。
	 * 
	 * @param endpoint
	 *            endpoint地址。
	 * @return service的调用代理。
	 * @throws ApplicationException
	 */
	public ServiceProxy getProxy4Endpoint(String endpoint) throws ApplicationException {
		// No token set is stored, so calling execute with token generation turned on throws
		// IllegalArgumentException.
		return new CommonRestProxy(endpoint);
	}
}
