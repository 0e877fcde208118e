/*
 * Asynchronous callback whose result is the raw body stream, read from the connection rather than
 * buffered in memory.
 */
package com.huawei.hae.mcloud.bundle.base.network.callback;

import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * 以输入流返回响应体，流在onSuccess返回后关闭
 *
 */
public abstract class InputStreamCallback extends NetworkCallback<InputStream> {

    @Override
    public InputStream convert(ResponseBody body) {
        return body.byteStream();
    }
}
