/*
 * Checked exception that only wraps another throwable as its cause.
 */
package com.huawei.hae.ws.client;

public class TokenException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public TokenException(Throwable throwable) {
		super(throwable);
	}

}
