/*
 * Stand-in for the maker's framework class com.huawei.it.common.exception.CommonException: the
 * error the message controller throws when a message cannot be sent.
 */
package com.huawei.it.common.exception;

public class CommonException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommonException(Throwable cause) {
		super(cause);
	}
}
