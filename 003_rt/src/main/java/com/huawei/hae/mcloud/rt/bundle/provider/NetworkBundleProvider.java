/*
 * Serves HTTP GET and POST for remote callers and returns the outcome as a plain map. Both methods
 * build the URL from apiName plus an optional query string, copy the caller's headers and add
 * "needCookie", call Network with InputStream as the body type, and convert the response with
 * toResult.
 */
package com.huawei.hae.mcloud.rt.bundle.provider;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.base.network.Network;
import com.huawei.hae.mcloud.bundle.base.network.NetworkResponse;
import com.huawei.hae.mcloud.rt.bundle.midl.NetworkBundle;
import com.huawei.hae.mcloud.rt.mbus.access.BaseServiceProvider;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基础bundle "NetworkBundle"（{@link NetworkBundle#SERVICES_ALISA}）的服务提供类：
 * {@link NetworkBundle.Proxy}的httpGet/httpPost经001_base的{@link Network}发出.
 * 返回的Map: "code" http状态码（未到达服务端时为-1），"result" 响应体的InputStream（失败时为null，由调用方关闭），
 * "header" 响应头Map&lt;String(名称小写), List&lt;String&gt;&gt;.
 */
public class NetworkBundleProvider extends BaseServiceProvider {

    public HashMap<String, Object> httpGet(Context context, String apiName, String param, boolean needLogin,
                                           boolean isJson, Map<String, String> propMap) {
        NetworkResponse<InputStream> response = Network.get(buildUrl(apiName, param),
                buildHeaders(propMap, needLogin), null, InputStream.class);
        return toResult(response);
    }

    public HashMap<String, Object> httpPost(Context context, String apiName, String param, boolean needLogin,
                                            boolean isJson, Map<String, String> propMap, String body) {
        NetworkResponse<InputStream> response = Network.post(buildUrl(apiName, param),
                buildHeaders(propMap, needLogin), body, InputStream.class, null);
        return toResult(response);
    }

    /**
     * param为查询串，附加在apiName之后
     */
    private static String buildUrl(String apiName, String param) {
        // A null or empty param leaves apiName unchanged.
        if (TextUtils.isEmpty(param)) {
            return apiName;
        }
        // "api/list" with "page=2" gives "api/list?page=2", while "api/list?a=1" gives
        // "api/list?a=1&page=2".
        return apiName + (apiName.contains("?") ? "&" : "?") + param;
    }

    /**
     * 请求头"needCookie"为needLogin的值，为true时由001_base的CookieInterceptor加上Cookie
     */
    private static Map<String, String> buildHeaders(Map<String, String> propMap, boolean needLogin) {
        // A new map leaves the caller's propMap unchanged, and because needCookie is put after the
        // copy, it overrides any needCookie the caller sent.
        Map<String, String> headers = new HashMap<String, String>();
        if (propMap != null) {
            headers.putAll(propMap);
        }
        headers.put("needCookie", String.valueOf(needLogin));
        return headers;
    }

    private static HashMap<String, Object> toResult(NetworkResponse<InputStream> response) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        // Code and body are copied as they are; the caller owns the stream.
        result.put("code", response.code);
        result.put("result", response.result);
        Map<String, List<String>> header = new HashMap<String, List<String>>();
        // Without response headers, "header" is an empty map rather than null.
        if (response.headers != null) {
            for (Map.Entry<String, String> entry : response.headers.entrySet()) {
                // Each header value becomes a one-element list, e.g. "content-type" maps to
                // ["text/html"].
                header.put(entry.getKey(), Collections.singletonList(entry.getValue()));
            }
        }
        result.put("header", header);
        return result;
    }
}
