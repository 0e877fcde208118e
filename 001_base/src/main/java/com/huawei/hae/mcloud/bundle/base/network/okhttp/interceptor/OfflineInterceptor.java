/*
 * For each GET request this decides whether to use the network, answer from OkHttp's disk cache,
 * or return a synthetic error; all other methods pass straight through. With a network, a
 * needCookie request that has no stored cookie for its group gets a code 1000 response without
 * being sent. Without a network, the response is read from the Cache through reflection, a gzip
 * body is decoded, and a miss or a 504 gives a code 10001 response.
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor;

import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.CookieUtils;
import com.huawei.hae.mcloud.bundle.base.util.NetUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.IOException;
import java.lang.reflect.Method;

import okhttp3.Cache;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.GzipSource;
import okio.Okio;

public final class OfflineInterceptor implements Interceptor {

    /**
     * May be null, and then offline GET requests always get the no-network response.
     */
    private final Cache mCache;

    public OfflineInterceptor(Cache cache) {
        mCache = cache;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response;

        Request request = chain.request();
        String method = request.method();
        // The comparison ignores case, so any spelling of GET is handled below.
        if (!"get".equalsIgnoreCase(method)) {
            response = chain.proceed(request);
        } else if (NetUtils.isAvailableNetwork()) {
            // Cache-only requests skip the cookie check here, and CookieInterceptor also skips
            // cookie handling for them.
            if (AppUtils.onlyIfCached(request)) {
                response = chain.proceed(request);
            } else if (AppUtils.needCookie(request.headers()) &&
                    !CookieUtils.hasCookie(request.url().toString(), request.headers().get("group"))) {
                // The request is not sent; code 1000 is the same status CookieInterceptor uses for
                // an expired cookie.
                response = noCookiesResponse(chain);
            } else {
                response = chain.proceed(request);
            }
        } else {
            response = getFromCache(request);
            // A 504 is handled like a cache miss and replaced by the code 10001 response.
            if (null == response || 504 == response.code()) {
                response = noNetworkResponse(chain);
            }
        }

        return response;
    }

    private Response noNetworkResponse(Chain chain) {
        return new Response.Builder()
                .request(chain.request())
                .protocol(chain.connection() != null ? chain.connection().protocol() : Protocol.HTTP_1_1)
                .code(10001)
                .message("no network.")
                .body(ResponseBody.create(MediaType.parse("application/text; charset=utf-8"), "no network."))
                .build();
    }

    private Response noCookiesResponse(Chain chain) {
        return new Response.Builder()
                .request(chain.request())
                .protocol(chain.connection() != null ? chain.connection().protocol() : Protocol.HTTP_1_1)
                .code(1000)
                .message("cookie expired.")
                .body(ResponseBody.create(MediaType.parse("application/text; charset=utf-8"), "cookie expired."))
                .build();
    }

    private Response getFromCache(Request request) {
        if (null != mCache) {
            try {
                // Cache.get(Request) is not public in OkHttp 3, so it is found and opened through
                // reflection; if no method is found, the calls on it throw and the catch turns
                // this into a null result.
                Method method = findMethod(Cache.class, "get", Request.class);
                method.setAccessible(true);
                Response response = (Response) method.invoke(mCache, request);
                if (null == response) {
                    return null;
                }

                // The cached response holds the stored bytes as they were received, so a gzip body
                // still has to be decoded here.
                return stripResponse(response);

            } catch (Exception e) {
                MLog.w("Network", "", e);
            }
        }

        return null;
    }

    private Response stripResponse(Response response) {
        Response.Builder builder = response.newBuilder();
        // Decoding needs both a gzip Content-Encoding and a body according to HttpHeaders.hasBody;
        // otherwise the response is rebuilt unchanged.
        if ("gzip".equalsIgnoreCase(response.header("Content-Encoding"))
                && HttpHeaders.hasBody(response)) {
            GzipSource responseBody = new GzipSource(response.body().source());
            Headers strippedHeaders = response.headers().newBuilder()
                    .removeAll("Content-Encoding")
                    .removeAll("Content-Length")
                    .build();
            builder.headers(strippedHeaders);

            String contentTypeStr = strippedHeaders.get("Content-Type");
            MediaType mediaType = StringUtils.isNotEmpty(contentTypeStr) ? MediaType.parse(contentTypeStr) : null;
            // With Content-Length removed this gives -1, so the decoded body has an unknown
            // length.
            long contentLength = HttpHeaders.contentLength(strippedHeaders);
            // GzipSource inflates lazily from the cached source as the body is read.
            builder.body(ResponseBody.create(mediaType, contentLength, Okio.buffer(responseBody)));
        }

        return builder.build();
    }


    /**
     * Looks first for a method declared on clazz, then in superclasses up to but not including
     * Object, where getMethod finds only public methods and a later match replaces an earlier one;
     * returns null when nothing matches.
     */
    private Method findMethod(Class<?> clazz, String methodName, Class<?>... params) {
        Method method = null;
        try {
            // 自己声明的方法，子类继承过来的方法是找不到的。
            method = clazz.getDeclaredMethod(methodName, params);
        } catch (Exception e) {
            MLog.w("Network", "", e);
        }
        if (method == null) {
            // 尝试去父类中查找
            Class<?> superClazz = clazz.getSuperclass();
            while (superClazz != null && (superClazz != Object.class)) {
                try {
                    method = superClazz.getMethod(methodName, params);
                } catch (Exception e) {
                    MLog.w("Network", "", e);
                }
                superClazz = superClazz.getSuperclass();
            }
        }
        if (method == null) {
            MLog.p("Network", "can not be found method: " + methodName);
        }
        return method;
    }
}
