/*
 * Checked exception that IWebServiceClient throws for a malformed endpoint URL or a missing WSDL
 * definition; each constructor only forwards to Exception.
 */
package com.huawei.hae.ws.client;

public class ISoapException extends Exception {
	private static final long serialVersionUID = 1L;

	public ISoapException(String message) {
		super(message);
	}

	public ISoapException(String message, Throwable cause) {
		super(message, cause);
	}

	public ISoapException(Throwable cause) {
		super(cause);
	}

}
