/*
 * Checked exception that carries either a message or a cause; Network.execute builds one from a
 * non-2xx status and reason phrase.
 */
package com.huawei.hae.mcloud.bundle.base.common;

/**
 * 基础库异常，带错误码
 *
 */
public class BaseException extends Exception {

    private static final long serialVersionUID = 1L;

    public BaseException(int code, String message) {
        super(message);
    }

    public BaseException(int code, Throwable cause) {
        super(cause);
    }
}
