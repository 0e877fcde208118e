/*
 * A request that times out is retried, and requests whose URL contains /mcloud/mag/ or
 * /mcloud/umag/ are moved to a backup host. A SocketTimeoutException leads to up to maxRetry new
 * runs of intercept with 100 ms pauses, then one attempt on the backup host. A 404 or 502 from
 * those paths is sent again once on the backup host. retryCount is kept in the instance, so
 * requests that share an instance also share the count.
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor;

import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.NetUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RetryInterceptor implements Interceptor {
    /**
     * With 2, a request that keeps timing out is tried three times on its own host: counts 0 and 1
     * lead to a retry, and count 2 leads to retry2sz.
     */
    private final int maxRetry = 2;
    private int retryCount;
    // 生产环境ab化域名
    private static final String PRD_DOMAIN = "prod-backup.example";
    // 非生产环境域名
    private static final String GRAY_DOMAIN = "test-backup.example";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (retryCount > 0) {
            MLog.p("Network", "retryCount:" + retryCount);
        }
        Response response;
        try {
            response = chain.proceed(request);
            // 404、502 需要切换ab化域名
            HttpUrl httpUrl = request.url();
            if (needSwitch2SZ(response.code(), httpUrl)) {
                String curDomain = httpUrl.host();
                // A runtime environment of "pro" picks PRD_DOMAIN; any other value, null included,
                // picks GRAY_DOMAIN.
                String targetDomain = "pro".equals(AppUtils.getRuntimeEnvironment()) ? PRD_DOMAIN : GRAY_DOMAIN;
                // Skipped when the request already uses the target host, so the backup host is
                // never tried against itself.
                if (!curDomain.equals(targetDomain)) {
                    // Only the host part is changed, not the same text in the path or query.
                    String newUrl = httpUrl.newBuilder().host(targetDomain).build().toString();

                    MLog.p("Network", StringUtils.formatWithDefault("responseCode is %d, switch url to : %s", response.code(), newUrl));
                    // The first response is closed because only its replacement is returned.
                    response.close();
                    response = chain.proceed(request.newBuilder().url(newUrl).build());
                }
            }

            // The counter is reset after a call gets through without timing out; retry() resets it
            // too when the retries end.
            retryCount = 0;
        } catch (SocketTimeoutException ex) {
            // Only SocketTimeoutException is retried; other IOExceptions from proceed go to the
            // caller unchanged.
            response = retry(chain, ex);
        }

        return response;
    }

    private Response retry(Chain chain, IOException ex) throws IOException {
        // Example: a third timeout in a row finds retryCount at 2, so retry2sz runs; if that
        // returns null, the count is reset and the original exception is thrown again.
        if (retryCount >= maxRetry) {
            Response response = retry2sz(chain);
            if (response != null) {
                return response;
            }
            // 已经超过最大重试次数，直接放弃重试；计数复位，下一个请求仍可重试
            retryCount = 0;
            throw ex;
        } else {
            // 尝试再次进行重试
            retryCount++;

            // Without a network no retry is tried and a synthetic code 10001 response is returned.
            if (NetUtils.isAvailableNetwork()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    MLog.w("Network", "", e);
                    // 被中断(取消)时不再重试
                    retryCount = 0;
                    Thread.currentThread().interrupt();
                    throw ex;
                }
                // This is a recursive call: a further timeout is caught by that call's own catch
                // and comes back here with the higher count.
                return intercept(chain);
            } else {
                return buildNoNetResponse(chain);
            }
        }
    }

    private Response buildNoNetResponse(Chain chain) {
        return new Response.Builder()
                .request(chain.request())
                .protocol(chain.connection() != null ? chain.connection().protocol() : Protocol.HTTP_1_1)
                .code(10001)
                .message("no network.")
                .body(ResponseBody.create(MediaType.parse("application/text; charset=utf-8"), "no network."))
                .build();
    }

    /**
     * 重试次数用尽后，切换到备用域名再请求一次；不需要切换时返回 null
     */
    private Response retry2sz(Chain chain) throws IOException {
        Request req = chain.request();
        String url = req.url().toString();
        if (isFromMag(url)) {
            String curDomain = req.url().host();
            String targetDomain = "pro".equals(AppUtils.getRuntimeEnvironment()) ? PRD_DOMAIN : GRAY_DOMAIN;
            if (!curDomain.equals(targetDomain)) {
                // 更换请求域名
                String newUrl = req.url().newBuilder().host(targetDomain).build().toString();

                MLog.p("Network", StringUtils.formatWithDefault("SocketTimeoutException, switch url to : %s", newUrl));
                // Reset before the backup attempt so that later requests start counting from zero.
                retryCount = 0;
                try {
                    Request szReq = req.newBuilder().url(newUrl).build();
                    return chain.proceed(szReq);
                } catch (SocketTimeoutException ex) {
                    MLog.w("Network", "", ex);
                    // If the backup host also times out, the original request is sent once more
                    // and any exception from it goes to the caller.
                    return chain.proceed(chain.request());
                }
            }
        }
        return null;
    }

    private boolean needSwitch2SZ(int responseCode, HttpUrl httpUrl) {
        // Only 404 and 502 trigger the switch, and only for URLs that contain the mag or umag
        // path.
        return (responseCode == 404 || responseCode == 502) && isFromMag(httpUrl.toString());
    }

    private boolean isFromMag(String url) {
        // The path can match anywhere in the URL text, the query included.
        return url.contains("/mcloud/mag/") || url.contains("/mcloud/umag/");
    }

}
