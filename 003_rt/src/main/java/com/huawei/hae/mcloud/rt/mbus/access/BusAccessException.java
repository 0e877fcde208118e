/*
 * Checked exception that carries an integer error code besides the message. from avoids double
 * wrapping, so a code set deeper in the call chain is kept rather than replaced.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

/**
 * 服务总线访问异常，带错误码.
 */
public class BusAccessException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int mErrorCode;

    public BusAccessException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public BusAccessException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        mErrorCode = errorCode;
    }

    /**
     * 已是BusAccessException时原样返回，否则以给定错误码包装.
     */
    public static BusAccessException from(Exception e, int errorCode, String message) {
        // For example, an exception that already has code -103 comes back unchanged even when
        // errorCode is -100.
        if (e instanceof BusAccessException) {
            return (BusAccessException) e;
        }
        return new BusAccessException(errorCode, message, e);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
