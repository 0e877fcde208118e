/*
 * Stand-in for the maker's framework class com.huawei.it.common.exception.ApplicationException:
 * an application error whose message carries its error code (e.g. "[A0000205]"), its arguments
 * and, for faults a service sent back, the service's exception text.
 */
package com.huawei.it.common.exception;

import java.util.Map;

public class ApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApplicationException(Throwable cause) {
		super(cause);
	}

	public ApplicationException(String errorCode, Throwable cause) {
		super("[" + errorCode + "]", cause);
	}

	public ApplicationException(String errorCode, String detail) {
		super("[" + errorCode + "] " + detail);
	}

	public ApplicationException(String errorCode, Map args) {
		this(errorCode, args, null);
	}

	public ApplicationException(String errorCode, Map args, Throwable cause) {
		super("[" + errorCode + "] " + args, cause);
	}

	public ApplicationException(String errorCode, String message, Map args, String exceptionString) {
		super("[" + errorCode + "] " + message + " " + args + " " + exceptionString);
	}
}
