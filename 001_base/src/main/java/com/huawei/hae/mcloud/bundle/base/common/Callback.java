/*
 * Two-outcome callback: onSuccess receives the result, onFailure an integer code and message.
 */
package com.huawei.hae.mcloud.bundle.base.common;

/**
 * 通用回调：成功时带结果，失败时带错误码和错误信息
 *
 */
public interface Callback<T> {

    void onSuccess(T data);

    void onFailure(int code, String msg);
}
