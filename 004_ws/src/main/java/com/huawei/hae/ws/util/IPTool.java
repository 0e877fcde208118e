/*
 * Reports the local host's IP address and host name. The address is looked up on every call. The
 * name is stored in a static field after the first successful lookup and reused after that.
 */
package com.huawei.hae.ws.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class IPTool {

	private static final Logger LOGGER = Logger.getLogger(IPTool.class);
	private static String hostName;// 服务器主机名称

	/**
	 * 
	 * getLocalIP(获取本地IP)
	 * 
	 * @return
	 */
	public static String getLocalIP() {
		try {
			// 通过本地主机名获取地址
			InetAddress inetAddress = InetAddress.getLocalHost();
			return inetAddress.getHostAddress();
		} catch (UnknownHostException e) {
			LOGGER.error(e.getMessage(), e);
		}
		// A failed lookup yields the wildcard address text instead of null.
		return "0.0.0.0";

	}

	private static String getHostName() {
		return hostName;
	}

	private static void setHostName(String hostName) {
		IPTool.hostName = hostName;
	}

	public static String getLocalName() {
		String hostName = getHostName();
		// A null, empty or whitespace cache triggers a lookup. After a failure the cache stays
		// unset, so the next call retries. Access is not synchronised, so concurrent first calls
		// may each look up and write the name.
		if (StringUtils.isBlank(hostName)) {
			try {
				// 首次调用时获取本地主机名并缓存
				InetAddress inetAddress = InetAddress.getLocalHost();
				hostName = inetAddress.getHostName();
				setHostName(hostName);

				return hostName;
			} catch (UnknownHostException e) {
				LOGGER.error(e.getMessage(), e);
			}
			return "";
		} else {
			return hostName;
		}
	}

	@Override
	public String toString() {
		return super.toString();
	}

}
