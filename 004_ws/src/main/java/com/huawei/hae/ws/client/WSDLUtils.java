/*
 * Derives WSDL addresses from service endpoints: getWsdlURL for services published as a .wsdl
 * file, and getWsdlURL4Open for those that answer a ?wsdl query.
 */
package com.huawei.hae.ws.client;

import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * WSDL 地址 工具类
 */
public class WSDLUtils {

	private static final Logger LOGGER = Logger.getLogger(WSDLUtils.class);

	public static final String WSDL = "wsdl";

	/**
	 * 
	 * WSDL定义相对路径 http://localhost:9080/hub/app/helper/securityWebService?wsdl
	 * http://localhost:9080/hub/app/helper/securityWebService?WSDL
	 * http://host.example:8900/appweb/services/copyService.wsdl
	 * http://host.example:8900/appweb/services/copyService
	 * 
	 * @param endpoint
	 * @return
	 */
	public static String getWsdlURL(String endpoint) {

		int length = endpoint.length();
		// An endpoint shorter than five characters makes substring throw
		// StringIndexOutOfBoundsException.
		String suffix = endpoint.substring(length - 5).toLowerCase(Locale.CHINA);
		// 已经是.wsdl则直接返回WSDL地址
		if (suffix.equalsIgnoreCase(".wsdl")) {
			return endpoint;
		}

		// 否则以去掉下划线的服务名拼接 .wsdl 地址
		String wsdlURL = endpoint;
		if (endpoint.endsWith("/")) {
			wsdlURL = endpoint.substring(0, length - 1);
		}

		int pos = wsdlURL.lastIndexOf("/");
		// Example: ".../services/copy_Service/" loses its trailing slash, so serviceName becomes
		// "/copy_Service" and then "/copyService". The result is
		// ".../services/copy_Service/copyService.wsdl".
		String serviceName = wsdlURL.substring(pos);

		// 采用下划线去除方案
		serviceName = serviceName.replace("_", "");
		wsdlURL = wsdlURL + serviceName + "." + WSDL;

		return wsdlURL;
	}

	/**
	 * 在地址后拼接 ?wsdl
	 * 
	 * @param endpoint
	 * @return
	 */
	public static String getWsdlURL4Open(String endpoint) {

		return endpoint + "?" + WSDL;
	}

	public static void main(String[] args) {

		String str = "JDebug__Service";
		str = str.replace("_", "");
		LOGGER.debug(str);

	}

}
