/*
 * A SOAP proxy bound to an open service port that is chosen by service type. setEndpoint records
 * the address through the parent and then builds an IWebServiceClient from that endpoint and the
 * current serviceType. Changing serviceType later has no effect on the client until setEndpoint
 * runs again.
 */
package com.huawei.hae.ws.client;

import com.huawei.it.common.exception.ApplicationException;

import org.apache.log4j.Logger;

/**
 * 开放接口的访问客户端。
 **/
public class CommonOpenSoapPortProxy extends CommonSoapPortProxy {

	private static final Logger LOGGER = Logger.getLogger(CommonOpenSoapPortProxy.class);

	private String serviceType;

	/**
	 * 创建一个访问OpenServicePort 的访问代理。
	 * 
	 * @param serviceType
	 *            访问接口的服务类型
	 */
	public CommonOpenSoapPortProxy(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getServiceType() {
		return this.serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	/**
	 * 指定webservice的请求endpoint地址。
	 * 
	 * @param endpoint
	 * @throws ApplicationException
	 */
	public void setEndpoint(String endpoint) throws ApplicationException {

		super.setEndpoint4Parent(endpoint);

		try {

			// If the client cannot be built, httpCode is set to "404" before the
			// ApplicationException is thrown, so callers see a not-found code.
			this.client = new IWebServiceClient(endpoint, this.serviceType);
		} catch (ISoapException e) {
			this.setHttpCode("404");

			if(LOGGER.isDebugEnabled()){
				
				LOGGER.debug(new StringBuilder("httpCode:").append(this.getHttpCode()).toString());
			}

			throw new ApplicationException(e);
		}
	}
}
