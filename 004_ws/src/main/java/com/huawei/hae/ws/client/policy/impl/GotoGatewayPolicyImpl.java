/*
 * Sends the request body to a gateway instead of a looked-up service address. The gateway URL is
 * read from JNDI under url/gateway and kept in a static field shared by all instances. Each call
 * builds a CommonRestProxy carrying the HAE header map both as JSON and as a map, and adds token
 * credentials only when token authentication is on.
 */
package com.huawei.hae.ws.client.policy.impl;

import com.huawei.hae.ws.client.CommonRestProxy;
import com.huawei.hae.ws.client.policy.ClientPolicy;
import com.huawei.hae.ws.client.policy.IPolicy;
import com.huawei.hae.ws.client.policy.PolicyInputInfo;
import com.huawei.it.common.exception.ApplicationException;
import com.huawei.it.common.framework.json.JSONUtils;

import java.net.URL;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * GTW服务调用策略
 * <p/>
 * <p/>
 */
public class GotoGatewayPolicyImpl extends ClientPolicy implements IPolicy {

	/**
	 * Stays null until a lookup succeeds or setGatewayURL is called; once set, the JNDI lookup is
	 * skipped.
	 */
	private static String gatewayURL = null;

	@Override
	public Object execute(PolicyInputInfo policyInputInfo) throws ApplicationException {

		if (getGatewayURL() == null) {
			InitialContext context = null;
			String wsAddress = null;
			try {
				context = new InitialContext();
				URL url = (URL) context.lookup("url/gateway");
				wsAddress = url.toString();
				setGatewayURL(wsAddress);
			} catch (NamingException e) {
				// A failed lookup leaves gatewayURL null, so the next call tries the lookup again.
				throw new ApplicationException(e);
			} finally {
				if (context != null) {
					try {
						context.close();
					} catch (NamingException e) {
						// a failed close changes nothing for this call
					}
				}
			}
		}
		CommonRestProxy proxy = new CommonRestProxy(getGatewayURL());
		proxy.setHaeHeader(JSONUtils.mapToJson(policyInputInfo.getHaeMap()));
		proxy.setHaeMap(policyInputInfo.getHaeMap());
		// A fixed 600000 ms, ten-minute timeout; any timeout in the HAE header map is not read
		// here.
		proxy.setTimeout(600000);

		if (policyInputInfo.isTokenAuth()) {
			// getTokens must be non-null when isTokenAuth is true, or this throws
			// NullPointerException.
			proxy.setToken(policyInputInfo.getTokens().getUid(), policyInputInfo.getTokens().getToken(),
					policyInputInfo.getTokens().getTokenType());
		}

		return proxy.easyExecute(policyInputInfo.getBody(), policyInputInfo.isTokenAuth());
	}

	public static String getGatewayURL() {
		return gatewayURL;
	}

	public static void setGatewayURL(String gatewayURL) {
		GotoGatewayPolicyImpl.gatewayURL = gatewayURL;
	}

}
