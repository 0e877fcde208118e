/*
 * First attempt at the remote call. It builds a proxy for the url chosen earlier, applies the
 * timeout from the HAE header map and calls the service. A failure is caught rather than thrown.
 * The timeout, success flag, exception and proxy are stored in PolicyInputInfo, where the
 * fault-tolerance policy reads them, and the response text is returned, which stays empty on
 * failure.
 */
package com.huawei.hae.ws.client.policy.impl;

import com.huawei.hae.ws.ServiceProxy;
import com.huawei.hae.ws.client.CommonWSFactory;
import com.huawei.hae.ws.client.policy.ClientPolicy;
import com.huawei.hae.ws.client.policy.IPolicy;
import com.huawei.hae.ws.client.policy.PolicyInputInfo;
import com.huawei.hae.ws.util.HAEConstants;
import com.huawei.hae.ws.util.PolicyExecuteUtil;
import com.huawei.it.common.exception.ApplicationException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 初次远程服务调用策略
 * <p/>
 * <p/>
 */
public class FirstCallPolicyImpl extends ClientPolicy implements IPolicy {

	@Override
	public Object execute(PolicyInputInfo policyInputInfo)
			throws ApplicationException {
		CommonWSFactory factory = new CommonWSFactory();
		ServiceProxy proxy = null;

		String result = "";

		String timeoutStr = policyInputInfo.getInputValue4HaeMap("timeout");
		// Parsed outside the try, so a malformed timeout throws ApplicationException instead of
		// being recorded as a failed call.
		Integer timeout = parseTimeout(timeoutStr);

		Map haeHeadMap = policyInputInfo.getHaeMap();

		Map infoMap = new HashMap(1);
		boolean isFirstCallSuccess = true;
		Throwable exception = null;
		try {
			proxy = factory.getProxy4Endpoint(policyInputInfo.getUrl(),
					haeHeadMap, infoMap, policyInputInfo.getUrlType());
			proxy.setTimeout(timeout);
			result = PolicyExecuteUtil.callService(proxy, policyInputInfo);

		} catch (Throwable t) {
			isFirstCallSuccess = false;
			exception = t;
		}

		// 支持容错或者连续性策略
		{
			policyInputInfo.setTimeout(timeout);
			policyInputInfo.setFirstCallSuccess(isFirstCallSuccess);
			policyInputInfo.setException(exception);
			// proxy stays null when getProxy4Endpoint threw, which sends failover down its
			// no-proxy branch.
			policyInputInfo.setFirstServiceProxy(proxy);
		}
		return result;
	}

	private static Integer parseTimeout(String timeout)
			throws ApplicationException {
		// A blank or missing value falls back to HAEConstants.DEFAULT_TIME_TOUT; "30000" gives
		// 30000, and "abc" throws ApplicationException.
		if (StringUtils.isBlank(timeout)) {
			return HAEConstants.DEFAULT_TIME_TOUT;
		} else {
			try {
				return Integer.valueOf(timeout);
			} catch (NumberFormatException nfe) {
				throw new ApplicationException(nfe);
			}
		}
	}
}
