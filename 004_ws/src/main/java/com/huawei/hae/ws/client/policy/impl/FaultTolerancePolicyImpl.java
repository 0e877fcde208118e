/*
 * Failover step that reads the first call's outcome and retries the call on addresses from urlList
 * that have not been used yet. It retries when the first call built no proxy, got HTTP 404, or hit
 * a network error; any other first failure is recorded unchanged. Each failed retry marks its
 * address used and moves to another until the list is exhausted. The outcome is written back as
 * finalCallSuccess and finalException, and the response text is returned, or null when no other
 * address exists.
 */
package com.huawei.hae.ws.client.policy.impl;

import com.huawei.hae.ws.ServiceProxy;
import com.huawei.hae.ws.client.CommonWSFactory;
import com.huawei.hae.ws.client.policy.ClientPolicy;
import com.huawei.hae.ws.client.policy.IPolicy;
import com.huawei.hae.ws.client.policy.PolicyInputInfo;
import com.huawei.hae.ws.util.PolicyExecuteUtil;
import com.huawei.it.common.exception.ApplicationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 容错策略
 * <p/>
 * <p/>
 */
public class FaultTolerancePolicyImpl extends ClientPolicy implements IPolicy {
	private static final Logger LOGGER = Logger
			.getLogger(FaultTolerancePolicyImpl.class);

	@Override
	public Object execute(PolicyInputInfo policyInputInfo)
			throws ApplicationException {
		CommonWSFactory factory = new CommonWSFactory();

		ServiceProxy proxy = policyInputInfo.getFirstServiceProxy();
		// Stays empty unless the first call built a proxy, so the 404 branch can only be reached
		// with a proxy.
		String httpCode = "";
		if (proxy != null) {
			httpCode = proxy.getHttpCode();
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(new StringBuilder().append("proxy:").append(proxy)
					.append(" http code:").append(httpCode).toString());
		}

		List<String> usedUrlList = new ArrayList<String>();
		// The first call's url is marked used so that chooseNewEndpoint never returns it.
		usedUrlList.add(policyInputInfo.getUrl());

		String newEndpoint = PolicyExecuteUtil.chooseNewEndpoint(usedUrlList,
				policyInputInfo.getUrlList());

		boolean isTryAgain = false;
		String result = "";
		Throwable t = policyInputInfo.getException();
		Throwable finalException = null;
		boolean isFinalCallSuccess = true;

		// With no other address, the first call's exception becomes the final one and null is
		// returned.
		if (StringUtils.isBlank(newEndpoint)) {
			isFinalCallSuccess = false;
			finalException = t;
			policyInputInfo.setFinalCallSuccess(isFinalCallSuccess);
			policyInputInfo.setFinalException(finalException);
			return null;
		}

		try {
			// Each pass makes one attempt and breaks on success; only a failed retry, with
			// isTryAgain set, picks a new endpoint and loops again.
			while (StringUtils.isNotBlank(newEndpoint)) {
				try {
					// 客户端代理为空
					if (proxy == null) {
						isTryAgain = true;
						LOGGER.error(new StringBuilder()
								.append("proxy is null, newEndpoint:")
								.append(newEndpoint).toString());
						// A proxy of its own for each endpoint; proxy stays null, so a failed
						// retry moves on to the next endpoint the same way.
						ServiceProxy newProxy = factory.getProxy4Endpoint(newEndpoint,
								policyInputInfo.getHaeMap(),
								new HashMap(), policyInputInfo.getUrlType());
						newProxy.setTimeout(policyInputInfo.getTimeout());
						LOGGER.error(new StringBuilder()
								.append("proxy is null, dispatch service to new endpoint:")
								.append(newEndpoint).toString());
						result = PolicyExecuteUtil.callService(newProxy,
								policyInputInfo);
						break;
					} else if ("404".equals(httpCode)) {
						isTryAgain = true;
						LOGGER.error(new StringBuilder().append("404, newEndpoint:")
								.append(newEndpoint).toString());
						proxy.setEndpoint(newEndpoint);
						LOGGER.error(new StringBuilder()
								.append("404, dispatch service to new endpoint:")
								.append(newEndpoint).toString());
						result = PolicyExecuteUtil.callService(proxy,
								policyInputInfo);
						break;
					} else {
						// Decided from the first call's exception t, never from a retry's failure.
						if (PolicyExecuteUtil.isNetworkError(t)) {
							isTryAgain = true;
							LOGGER.error(new StringBuilder()
									.append("network error, newEndpoint:")
									.append(newEndpoint).toString());
							proxy.setEndpoint(newEndpoint);
							LOGGER.error(new StringBuilder()
									.append("network error, dispatch service to new endpoint:")
									.append(newEndpoint).toString());
							result = PolicyExecuteUtil.callService(proxy,
									policyInputInfo);
							break;
						} else {
							if (LOGGER.isDebugEnabled()) {
								LOGGER.debug("throw first throwable");
							}
							// Not retryable: isTryAgain is false, so the catch below rethrows t
							// again and it ends up as finalException.
							throw t;
						}
					}

				} catch (Throwable throwable) {
					// Only a failed retry reaches this branch. Example: urlList has 3 entries and
					// the first url is A; a retry on B fails, used becomes [A, B], and 2 < 3, so C
					// is chosen. If C fails too, used holds 3 entries and the first call's t is
					// rethrown, not the retry's error.
					if (isTryAgain) {
						isTryAgain = false;
						usedUrlList.add(newEndpoint);
						// 表示所有同一应用注册的地址都被调用了
						if (usedUrlList.size() >= policyInputInfo.getUrlList()
								.size()) {

								throw t;

						}

						// 选择一个不重复的地址
						newEndpoint = PolicyExecuteUtil.chooseNewEndpoint(
								usedUrlList, policyInputInfo.getUrlList());
					} else {
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("catch Throwable throw first throwable");
						}
						throw t;
					}
				}
			}
		} catch (Throwable e) {
			// Any exception leaving the loop lands here, and result keeps its initial empty
			// string.
			isFinalCallSuccess = false;
			finalException = e;
		}

		policyInputInfo.setFinalCallSuccess(isFinalCallSuccess);
		policyInputInfo.setFinalException(finalException);
		return result;

	}
}
