/*
 * Helpers used by client call policies. callService reads module and method from the header map,
 * sets token credentials on the proxy when token auth is on, and executes. chooseNewEndpoint drops
 * endpoint maps whose "url" was already tried and hands the rest to loadBalance for a random pick.
 * isNetworkError classifies a throwable by searching its stack trace text.
 */
package com.huawei.hae.ws.util;

import com.huawei.hae.ws.ServiceProxy;
import com.huawei.hae.ws.client.policy.PolicyInputInfo;
import com.huawei.it.common.exception.ApplicationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.StringUtils;

public class PolicyExecuteUtil {

	public static String callService(ServiceProxy proxy,
			PolicyInputInfo policyInputInfo) throws ApplicationException {
		String module = policyInputInfo.getInputValue4HaeMap("module");
		String methodName = policyInputInfo.getInputValue4HaeMap("method");
		
		// The token must be set before execute so that the proxy call carries it.
		if(policyInputInfo.isTokenAuth()){
			proxy.setToken(policyInputInfo.getTokens().getUid(), policyInputInfo.getTokens().getToken(), policyInputInfo.getTokens().getTokenType());
		}
		
		return proxy.execute(module, methodName, policyInputInfo.getBody(), policyInputInfo.isTokenAuth(), true);
	}

	public static String chooseNewEndpoint(List<String> usedUrlList, List<Map> urlList){
		List newUrlList = new ArrayList();
		// Each entry is a map keyed by "url". For example, entries A, B and C with used list [A]
		// leave B and C as candidates, and one of them is picked at random.
		for (Map map : urlList) {
			String url = (String) map.get("url");
			boolean used = false;
			for (String usedUrl : usedUrlList) {
				if(usedUrl.equals(url)){
					used = true;
					break;
				}
			}
			if(!used){
				newUrlList.add(map);
			}
		}
		
		// An empty string tells the caller that every endpoint has already been tried.
		if(newUrlList.isEmpty()){
			return "";
		}
		Map addressMap = loadBalance(newUrlList);
		return (String) addressMap.get("url");
	}
	
	/**
	 * 随机负载均衡地址
	 * @param urlList
	 * @return
	 */
	public static Map loadBalance(List urlList) {
		Random random = new Random();
		// nextInt throws on a zero size, so the list must be non-empty. chooseNewEndpoint checks
		// this before calling.
		int idx = random.nextInt(urlList.size());//范围 >=0; <n 
		return (Map) urlList.get(idx);
	}

	/**
	 * 是否是网络问题
	 * @param t
	 * @return
	 */
	public static boolean isNetworkError(Throwable t) {
		String message = Exception2String.transformException(t);
		if(StringUtils.isBlank(message)){
			return false;
		}
		// The trace text includes the cause chain, so a matching message inside a wrapped cause
		// also counts as a network error.
		if (message
				.indexOf("java.net.ConnectException: Connection timed out: connect") != -1
				|| message
						.indexOf("Caused by: java.net.ConnectException: Connection refused") != -1
				|| message.indexOf("Unexpected end of file from server") != -1
				|| message.indexOf("return code:  0 : (0)null") != -1
				|| message
						.indexOf("Caused by: java.net.UnknownHostException: ") != -1) {
			return true;
		} else {
			return false;
		}
	}
}
