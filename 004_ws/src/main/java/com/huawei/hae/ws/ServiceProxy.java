package com.huawei.hae.ws;

import com.huawei.hae.ws.client.TokenException;
import com.huawei.hae.ws.client.TokenUtils;
import com.huawei.hae.ws.client.Tokens;
import com.huawei.hae.ws.util.HAEConstants;
import com.huawei.it.common.exception.ApplicationException;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Base for all service proxies; holds the caller's token set, timeout, endpoint and the header and
 * status values that the last call leaves behind, so one instance serves one call sequence at a
 * time.
 */
public abstract class ServiceProxy {

	private Tokens tokens = null;
	/**
	 * Used directly as both the connection and the socket timeout by the REST proxy; a null here
	 * would fail when unboxed there.
	 */
	private Integer timeout = HAEConstants.DEFAULT_TIME_TOUT;
	private String respHaeHead = null;
	private String endpoint = null;
	private String httpCode = null;
	private Map haeInfo = null;
	private String haeHeader = null;
	private Map haeMap = null;

	/**
	 * 设置超时时间
	 * 
	 * @param timeout
	 */
	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}

	/**
	 * 获取超时时间
	 * 
	 * @return
	 */
	public Integer getTimeout() {
		return this.timeout;
	}

	public Tokens getTokens() {
		// Fails fast rather than letting a null token set surface later as a NullPointerException
		// inside token generation.
		if (this.tokens == null) {
			throw new IllegalArgumentException("tokens is null please call setToken(uid,token,tokenType) method before call execute");
		}
		return this.tokens;
	}

	/**
	 * 用于调用xml抽象的webservice服务
	 * 
	 * @param wsdl
	 *           定义服务的wsdl，需要是系统内的相对路径，不包括.wsdl,如：wsdl1.4/sqr/esalesnumbers/ESalesShipmentNotify_OUT_SV
	 * @param methodName
	 *           服务方法名
	 * @param xmlRequest
	 *           接口xml的访问数据，内容为报文定义中包括BusinessRequest节点的报文数据，不包括BusinessRequest节点
	 * @return 接口返回xml，包括BusinessResponse节点在内的整个报文。
	 * @throws ApplicationException
	 */
	public String execute(String wsdl, String methodName, String xmlRequest) throws ApplicationException {
		// Same as the four-argument form with token generation turned off.
		return execute(wsdl, methodName, xmlRequest, false);
	}

	/**
	 * 用于调用xml抽象的webservice服务
	 * 
	 * @param wsdl
	 *           定义服务的wsdl，需要是系统内的相对路径，不包括.wsdl,如：wsdl1.4/sqr/esalesnumbers/ESalesShipmentNotify_OUT_SV
	 * @param methodName
	 *           服务方法名
	 * @param xmlRequest
	 *           接口xml的访问数据，内容为报文定义中包括BusinessRequest节点的报文数据，不包括BusinessRequest节点
	 * @param isTokenAuth
	 *           是否需要产生token
	 * @return 接口返回xml，包括BusinessResponse节点在内的整个报文。
	 * @throws ApplicationException
	 */
	public String execute(String wsdl, String methodName, String xmlRequest, boolean isTokenAuth) throws ApplicationException {
		// Returns the body without the full BusinessResponse wrapper, the default for both shorter
		// overloads.
		return execute(wsdl, methodName, xmlRequest, isTokenAuth, false);
	}

	/**
	 * 用于调用xml抽象的webservice服务
	 * 
	 * @param wsdl
	 *           定义服务的wsdl，需要是系统内的相对路径，不包括.wsdl,如：wsdl1.4/sqr/esalesnumbers/ESalesShipmentNotify_OUT_SV
	 * @param methodName
	 *           服务方法名
	 * @param xmlRequest
	 *           接口xml的访问数据，内容为报文定义中包括BusinessRequest节点的报文数据，不包括BusinessRequest节点
	 * @param isTokenAuth
	 *           是否需要产生token
	 * @param isAllInOne
	 *           返回值是否是完成的包括BusinessResponse节点报文
	 * @return 接口返回xml，包括BusinessResponse节点在内的整个报文。
	 * @throws ApplicationException
	 */
	public abstract String execute(String wsdl, String methodName, String xmlRequest, boolean isTokenAuth, boolean isAllInOne) throws ApplicationException;

	/**
	 * 用于调用rest类型的服务
	 * 
	 * @param parameter
	 *           调用rest服务时传递的参数
	 * @param isTokenAuth
	 *           是否需要产生token
	 * @throws ApplicationException
	 */
	public abstract String execute(Object parameter, boolean isTokenAuth) throws ApplicationException;

	/**
	 * Builds a fresh token from the stored uid, app token and type; throws
	 * IllegalArgumentException if setToken was never called.
	 */
	protected String getToken() throws TokenException {
		return TokenUtils.getToken(this.getTokens().getUid(), this.getTokens().getToken(), this.getTokens().getTokenType());
	}

	/**
	 * 设置用户和应用的身份信息。
	 * 
	 * @param uid
	 *           用户在域账号
	 * @param token
	 *           调用应用的身份证书
	 * @param tokenType
	 *           调用应用的应用代码
	 */
	public void setToken(String uid, String token, String tokenType) {
		// All three values are required; blank or whitespace-only input is rejected before any of
		// them are stored, so a failed call leaves the previous token set unchanged.
		if (StringUtils.isBlank(uid)) {
			throw new IllegalArgumentException("uid is null");
		}
		if (StringUtils.isBlank(token)) {
			throw new IllegalArgumentException("app token is null");
		}
		if (StringUtils.isBlank(tokenType)) {
			throw new IllegalArgumentException("tokenType is null");
		}
		// Replaces any earlier token set as a whole, so the three parts always come from one call.
		this.tokens = new Tokens(uid, token, tokenType);
	}

	/**
	 * 将系统级haehead通过该方法注入。
	 * 
	 * @param haeHeader
	 */
	public void setHaeHeader(String haeHeader) {
		// Sent as the outgoing HAEHead header on every call; it is not cleared between calls.
		this.haeHeader = haeHeader;
	}

	/**
	 * 获取系统级HaeHead信息。
	 * 
	 * @return
	 */
	public String getHaeHeader() {
		return this.haeHeader;
	}

	/**
	 * 设置返回的HaeHead信息。
	 * 
	 * @param respHaeHead
	 */
	public void setRespHaeHead(String respHaeHead) {
		// Filled from the response; keeps the value of the last response that carried a HAEHead
		// header.
		this.respHaeHead = respHaeHead;
	}

	/**
	 * 获取返回的HaeHead信息。
	 * 
	 * @return
	 */
	public String getRespHaeHead() {
		return this.respHaeHead;
	}

	/**
	 * 返回web service的地址
	 * 
	 * @return
	 */
	public String getEndpoint() {
		return this.endpoint;
	}

	/**
	 * 调用web service的地址
	 * 
	 * @param endpoint
	 * @throws ApplicationException
	 */
	public void setEndpoint(String endpoint) throws ApplicationException {
		// Subclasses override this to build their client as well, so it is part of the setup path
		// and not only a field setter.
		this.endpoint = endpoint;
	}

	/**
	 * 获取http返回代码
	 */
	public String getHttpCode() {
		return this.httpCode;
	}

	public void setHttpCode(String httpCode) {
		// Stored as text, for example "200" or "404", as the last call reported it.
		this.httpCode = httpCode;
	}

	/**
	 * 获取haeinfo信息，只有在使用aio接口调用方法时才有效
	 */
	public Map getHaeInfo() {
		return this.haeInfo;
	}

	public void setHaeInfo(Map haeinfo) {
		this.haeInfo = haeinfo;
	}

	public void setHaeMap(Map haeMap) {
		this.haeMap = haeMap;
	}

	/**
	 * 获取Hae全信息，只有在使用aio接口调用方法时才有效
	 */
	public Map getHaeMap() {
		return this.haeMap;
	}

}
