/*
 * Shared header key name and default timeout value.
 */
package com.huawei.hae.ws.util;

public class HAEConstants {

	public static final String HAE_HEAD_KEY = "HAEHead";

	/**
	 * Given in milliseconds: 300000 ms equals 5 minutes.
	 */
	public static final Integer DEFAULT_TIME_TOUT = 300000;// 超时时长，5min
}
