/*
 * Listener that reports a call outcome as an int result code plus a typed result.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

/**
 * 服务调用结果回调：带结果码，0表示成功.
 */
public interface CallbackEx<T> {
    void callResult(int resultCode, T result);
}
