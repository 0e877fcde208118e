/*
 * Stand-in for the sign-in service's com.huawei.it.auth.exception.AuthException: a token could
 * not be had.
 */
package com.huawei.it.auth.exception;

public class AuthException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuthException(String message) {
		super(message);
	}

	public AuthException(String message, Throwable cause) {
		super(message, cause);
	}
}
