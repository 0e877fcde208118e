/*
 * Single-method listener that reports a call outcome as a success flag plus a typed result.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

/**
 * 服务调用结果回调：只区分成功与失败.
 */
public interface Callback<T> {
    void callResult(boolean success, T result);
}
