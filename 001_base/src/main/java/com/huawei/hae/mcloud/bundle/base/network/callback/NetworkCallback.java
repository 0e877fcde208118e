/*
 * Base for callbacks used by Network.enqueue: convert turns the response body into the result,
 * which is then passed to onSuccess.
 */
package com.huawei.hae.mcloud.bundle.base.network.callback;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 异步请求回调，默认把响应体读成字符串；子类可改变结果的类型
 *
 */
public abstract class NetworkCallback<T> {

    /**
     * @param headers 响应头(名称小写)
     * @param result  转换后的结果
     */
    public abstract void onSuccess(Map<String, String> headers, T result);

    public abstract void onFailure(int code, String message);

    /**
     * 响应体转为结果
     */
    @SuppressWarnings("unchecked")
    public T convert(ResponseBody body) throws Exception {
        // Reads the whole body into memory, decoding with the response's charset or UTF-8 by
        // default.
        return (T) body.string();
    }
}
