/*
 * Asynchronous callback whose result is the JSON body parsed by Gson into the class given at
 * construction.
 */
package com.huawei.hae.mcloud.bundle.base.network.callback;

import com.google.gson.Gson;

import okhttp3.ResponseBody;

/**
 * 把JSON响应体用gson转成bean
 *
 */
public abstract class BeanCallback<T> extends NetworkCallback<T> {

    private final Class<T> clazz;

    public BeanCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T convert(ResponseBody body) throws Exception {
        // A malformed body throws here, and Network.enqueue reports it as onFailure(-1, message).
        return new Gson().fromJson(body.string(), clazz);
    }
}
