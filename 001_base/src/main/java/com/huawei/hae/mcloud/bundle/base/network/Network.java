/*
 * Single entry point for HTTP calls, built on one lazily created OkHttpClient with a disk cache
 * and four interceptors. Public get and post overloads build an OkHttpRequest through builder(),
 * which copies a taskId header into a "tag" header. The call then runs either synchronously in
 * execute, which converts the body by requested class and returns failures inside a
 * NetworkResponse, or asynchronously in enqueue, which hands the body to the callback's convert.
 * cancel compares each queued or running call's request tag with a task id.
 */
package com.huawei.hae.mcloud.bundle.base.network;

import com.google.gson.Gson;
import com.huawei.hae.mcloud.bundle.base.common.BaseException;
import com.huawei.hae.mcloud.bundle.base.network.callback.NetworkCallback;
import com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor.BrotliInterceptor;
import com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor.CookieInterceptor;
import com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor.OfflineInterceptor;
import com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor.RetryInterceptor;
import com.huawei.hae.mcloud.bundle.base.network.okhttp.request.OkHttpRequest;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求入口：GET/POST，同步(按结果类型转换)或异步(回调)，按taskId取消
 * 拦截器顺序：Cookie -> Offline -> Retry -> Brotli
 *
 */
public final class Network {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of on-disk response cache.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * Built once on first use and shared by every request; access goes through the synchronized
     * client().
     */
    private static OkHttpClient sClient;

    private Network() {
    }

    /**
     * Synchronized so two first callers cannot build two clients over the same cache directory.
     */
    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            // The application context must be available before the first request, since the cache
            // folder "network" is placed under its cache directory.
            Cache cache = new Cache(new File(AppUtils.getContext().getCacheDir(), "network"), CACHE_SIZE);
            // Interceptors run in the order added, so the cookie interceptor sees each request
            // first and the Brotli interceptor last. The offline interceptor is given the same
            // Cache the client uses.
            sClient = new OkHttpClient.Builder()
                    .cache(cache)
                    .addInterceptor(new CookieInterceptor())
                    .addInterceptor(new OfflineInterceptor(cache))
                    .addInterceptor(new RetryInterceptor())
                    .addInterceptor(new BrotliInterceptor())
                    .build();
        }
        return sClient;
    }

    /**
     * 请求头"timeout"(毫秒)大于0时用于该请求的连接和读超时
     */
    private static Call newCall(OkHttpRequest request) {
        OkHttpClient client = client();
        long timeout = request.getConnectTimeout();
        if (timeout > 0) {
            // A client from newBuilder shares the dispatcher, connection pool and cache with
            // sClient. Calls with their own timeout are therefore still found by cancel. For
            // example, "timeout" 5000 gives 5-second connect and read limits.
            client = client.newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS).build();
        }
        return client.newCall(request.getRequest());
    }

    /**
     * 下载任务把任务id放在请求头"taskId"中，请求以它作为tag，cancel(taskId)才能找到该请求
     */
    private static OkHttpRequest.Builder builder(String url, Map<String, String> headers) {
        if (null != headers && !headers.containsKey("tag") && headers.containsKey("taskId")) {
            // An existing "tag" header is kept. The caller's map is changed in place, e.g.
            // {taskId: t1} becomes {taskId: t1, tag: t1}; a null map is passed on untouched.
            headers.put("tag", headers.get("taskId"));
        }
        return new OkHttpRequest.Builder().url(url).headers(headers);
    }

    public static <T> NetworkResponse<T> get(String url, Map<String, String> headers, Map<String, String> params,
                                             Class<T> clazz) {
        return execute(builder(url, headers).get().params(params).build(), clazz);
    }

    public static void get(String url, Map<String, String> headers, Map<String, String> params,
                           NetworkCallback callback) {
        enqueue(builder(url, headers).get().params(params).build(), callback);
    }

    /**
     * 表单POST
     */
    public static <T> NetworkResponse<T> post(String url, Map<String, String> headers, Map<String, String> body,
                                              Class<T> clazz, NetworkProgress progress) {
        return execute(builder(url, headers).form().body(body).progress(progress).build(), clazz);
    }

    /**
     * 字符串POST，默认类型为JSON，可用请求头"Content-Type"指定
     */
    public static <T> NetworkResponse<T> post(String url, Map<String, String> headers, String body,
                                              Class<T> clazz, NetworkProgress progress) {
        return execute(builder(url, headers).post().body(body).progress(progress).build(), clazz);
    }

    public static void post(String url, Map<String, String> headers, Map<String, String> body,
                            NetworkCallback callback) {
        enqueue(builder(url, headers).form().body(body).progress(callback).build(), callback);
    }

    public static void post(String url, Map<String, String> headers, String body, NetworkCallback callback) {
        enqueue(builder(url, headers).post().body(body).progress(callback).build(), callback);
    }

    /**
     * 取消tag为taskId的排队中和进行中的请求
     */
    public static void cancel(String taskId) {
        // A null id does nothing.
        if (null == taskId) {
            return;
        }
        // Both lists are checked because a matching call may still be waiting for a dispatcher
        // slot or may already be running. The tag is compared with equals, so only a tag equal to
        // the taskId String matches.
        for (Call call : client().dispatcher().queuedCalls()) {
            if (taskId.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client().dispatcher().runningCalls()) {
            if (taskId.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * 同步请求；结果类型为InputStream时由调用方关闭
     */
    @SuppressWarnings("unchecked")
    private static <T> NetworkResponse<T> execute(OkHttpRequest request, Class<T> clazz) {
        NetworkResponse<T> networkResponse = new NetworkResponse<T>();
        // Stays -1 when the call throws before any response arrives.
        networkResponse.code = -1;
        Response response = null;
        try {
            response = newCall(request).execute();
            networkResponse.code = response.code();
            networkResponse.headers = toMap(response.headers());
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (InputStream.class == clazz) {
                    networkResponse.result = (T) body.byteStream();
                    // Nulling the Response keeps finally from closing it while the stream is still
                    // being read. The caller then owns the stream, and closing it releases the
                    // connection.
                    response = null;
                } else if (String.class == clazz) {
                    networkResponse.result = (T) body.string();
                } else if (byte[].class == clazz) {
                    networkResponse.result = (T) body.bytes();
                } else {
                    // Any other class is parsed from JSON with a new Gson. A parse error falls
                    // into the catch, leaving code as the HTTP status and result null.
                    networkResponse.result = new Gson().fromJson(body.string(), clazz);
                }
            } else {
                // For a non-2xx status, result stays null and the status and reason phrase go into
                // a BaseException.
                networkResponse.exception = new BaseException(response.code(), response.message());
            }
        } catch (Exception e) {
            MLog.w("Network", "", e);
            // Failures are returned rather than thrown, so callers must check exception or code.
            networkResponse.exception = e;
        } finally {
            if (null != response) {
                response.close();
            }
        }
        return networkResponse;
    }

    @SuppressWarnings("unchecked")
    private static void enqueue(OkHttpRequest request, final NetworkCallback callback) {
        newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MLog.w("Network", "", e);
                if (null != callback) {
                    // Connection failures, including a call stopped through cancel(taskId), report
                    // -1 with the IOException message.
                    callback.onFailure(-1, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (null == callback) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        callback.onFailure(response.code(), response.message());
                        return;
                    }
                    Object result;
                    try {
                        // convert runs before the finally, so the body is closed only after
                        // onSuccess returns. A stream result must therefore be read within
                        // onSuccess.
                        result = callback.convert(response.body());
                    } catch (Exception e) {
                        MLog.w("Network", "", e);
                        callback.onFailure(-1, e.getMessage());
                        return;
                    }
                    callback.onSuccess(toMap(response.headers()), result);
                } finally {
                    // Runs on every path, including a null callback and a failed status, so the
                    // connection is always released.
                    response.close();
                }
            }
        });
    }

    private static Map<String, String> toMap(Headers headers) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < headers.size(); i++) {
            // Names are lower-cased, so callers look up "content-length", not "Content-Length". A
            // repeated header keeps only its last value.
            map.put(headers.name(i).toLowerCase(Locale.ENGLISH), headers.value(i));
        }
        return map;
    }
}
