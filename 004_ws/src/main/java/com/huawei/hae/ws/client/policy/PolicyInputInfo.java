/*
 * Mutable carrier handed from one policy to the next during a remote call. The address-list step
 * fills urlList, addressMap, url and urlType. The first-call step records the timeout, its success
 * flag, its exception and the proxy it built. The fault-tolerance step reads those and writes
 * finalCallSuccess and finalException. Setters only assign references, so every policy sees and
 * changes the same map and list objects.
 */
package com.huawei.hae.ws.client.policy;

import com.huawei.hae.ws.ServiceProxy;
import com.huawei.hae.ws.client.Tokens;

import java.util.List;
import java.util.Map;

/**
 * 远程服务调用策略入参信息
 * <p/>
 * <p/>
 */
public class PolicyInputInfo {

	/**
	 * token认证标识
	 */
	private boolean isTokenAuth;

	/**
	 * Credentials that the gateway policy reads only when isTokenAuth is true.
	 */
	private Tokens tokens;

	/**
	 * 解析HAE头
	 */
	private Map haeMap;

	/**
	 * 报文体
	 */
	private String body;

	/**
	 * Endpoint chosen for the current call; the fault-tolerance policy counts it as already used.
	 */
	private String url;

	/**
	 * Type tag taken from the chosen address's url_type entry and passed on to the proxy factory.
	 */
	private String urlType;

	/**
	 * The chosen element of urlList itself, holding url and url_type; the stickiness policy stamps
	 * it with access_time and caches it.
	 */
	private Map addressMap;

	/**
	 * Every registered address, each one a Map; its size bounds how many endpoints the failover
	 * loop tries.
	 */
	private List urlList;

	/**
	 * Outcome of the first call; exception holds its Throwable, or null on success.
	 */
	private boolean isFirstCallSuccess;
	private Throwable exception;

	/**
	 * Outcome after failover; finalException stays null when a call succeeded.
	 */
	private boolean isFinalCallSuccess;
	private Throwable finalException;

	/**
	 * Proxy built by the first call, or null if building it threw; its HTTP code picks the
	 * failover branch.
	 */
	private ServiceProxy firstServiceProxy;

	/**
	 * Timeout resolved by the first call and reused for proxies built during failover.
	 */
	private Integer timeout;

	public PolicyInputInfo() {
		super();
	}

	public boolean isTokenAuth() {
		return isTokenAuth;
	}

	public void setTokenAuth(boolean isTokenAuth) {
		this.isTokenAuth = isTokenAuth;
	}

	public Tokens getTokens() {
		return tokens;
	}

	public void setTokens(Tokens tokens) {
		this.tokens = tokens;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public List getUrlList() {
		return urlList;
	}

	public void setUrlList(List urlList) {
		this.urlList = urlList;
	}

	public Map getHaeMap() {
		return haeMap;
	}

	public void setHaeMap(Map haeMap) {
		this.haeMap = haeMap;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrlType() {
		return urlType;
	}

	public void setUrlType(String urlType) {
		this.urlType = urlType;
	}

	public Map getAddressMap() {
		return addressMap;
	}

	public void setAddressMap(Map addressMap) {
		this.addressMap = addressMap;
	}

	// 只解析HaeMap中的数据
	public String getInputValue4HaeMap(String key) {
		// An Integer or Long becomes decimal text, so 30000 gives "30000"; any other value is cast
		// to String, which throws ClassCastException for other types. A missing key returns null,
		// and an unset haeMap throws NullPointerException.
		Object obj = haeMap.get(key);
		if (obj instanceof Integer) {
			Integer value = (Integer) obj;
			return String.valueOf(value);
		} else if (obj instanceof Long) {
			Long value = (Long) obj;
			return String.valueOf(value);
		} else {
			return (String) haeMap.get(key);
		}
	}

	public boolean isFirstCallSuccess() {
		return isFirstCallSuccess;
	}

	public void setFirstCallSuccess(boolean isFirstCallSuccess) {
		this.isFirstCallSuccess = isFirstCallSuccess;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

	public boolean isFinalCallSuccess() {
		return isFinalCallSuccess;
	}

	public void setFinalCallSuccess(boolean isFinalCallSuccess) {
		this.isFinalCallSuccess = isFinalCallSuccess;
	}

	public Throwable getFinalException() {
		return finalException;
	}

	public void setFinalException(Throwable finalException) {
		this.finalException = finalException;
	}

	public ServiceProxy getFirstServiceProxy() {
		return firstServiceProxy;
	}

	public void setFirstServiceProxy(ServiceProxy firstServiceProxy) {
		this.firstServiceProxy = firstServiceProxy;
	}

	public Integer getTimeout() {
		return timeout;
	}

	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}

}
