/*
 * Stored cookies are added to requests marked needCookie, and a blocking auto-login keeps them
 * valid. The login runs before sending when the local cookie for the request's group has expired,
 * and after sending when the server answers with magRequestStatus 1000, after which the request is
 * retried once with the new cookie. autoLogin sets isAutoLogin and waits on LOCK until onSuccess
 * or onFailure clears the flag and notifies, while other requests poll the flag in waitAutoLogin.
 * A stored loginCode of 1103 turns all of this into a synthetic code 1000 response. Set-Cookie
 * headers from successful responses are saved per group.
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor;

import com.huawei.hae.mcloud.bundle.base.login.Login;
import com.huawei.hae.mcloud.bundle.base.login.LoginCallback;
import com.huawei.hae.mcloud.bundle.base.login.model.User;
import com.huawei.hae.mcloud.bundle.base.login.model.storage.StorageManager;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.CookieUtils;
import com.huawei.hae.mcloud.bundle.base.util.DateUtils;
import com.huawei.hae.mcloud.bundle.base.util.SPUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.base.util.UrlUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Adds stored cookies to requests that need them and runs a blocking auto-login when the local or
 * server cookie has expired. One instance is shared by concurrent requests, so they share the login
 * flags.
 */
public final class CookieInterceptor implements Interceptor, LoginCallback {
    /**
     * LOCK is static, so waits and notifies pair up across instances, while isAutoLogin and
     * mLastAutoLoginTime belong to each instance.
     */
    private static final Object LOCK = new Object();
    /**
     * Starts at 0, so the first autoLogin call always passes the 6000 ms throttle check.
     */
    private long mLastAutoLoginTime;

    /**
     * Declared volatile because waitAutoLogin reads it in a loop without holding LOCK.
     */
    private volatile boolean isAutoLogin;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        Headers headers = request.headers();
        String group = headers.get("group");
        boolean onlyIfCached = AppUtils.onlyIfCached(request);
        Request.Builder builder = request.newBuilder();
        Response response = null;

        boolean needCookie = AppUtils.needCookie(headers);
        // Same as needCookie && !onlyIfCached: cache-only requests and requests without the marker
        // skip all cookie handling.
        if (!(!needCookie || onlyIfCached)) {
            if (!isModifiedPasswordError()) {
                // 1. 判断本地Cookie是否过期
                boolean cookieExpired = CookieUtils.localCookieIsExpired(group);
                // Also entered when another request's login is running and this request's cookie
                // is still valid, so this request waits for the refreshed cookie.
                if (isAutoLogin || cookieExpired) {
                    // 本次请求可能在一个耗时请求之后，该耗时请求已经开始了重新登陆，本次请求仍然需要等待重新登陆完成才能继续
                    // 2. 本地Cookie已过期，判断是否需要登陆
                    if (cookieExpired && !isAutoLogin) {
                        // 3. 重新登陆，注意这里是同步等待登陆
                        MLog.p("Network", "local cookie expired.");
                        // Null means a login was attempted or throttled and the request goes on to
                        // the network; a non-null value is the synthetic password error response.
                        response = startLogin(chain, group);
                    }
                    // 等待正在进行的登录流程结束
                    waitAutoLogin();
                }
                // 4. 给请求添加Cookie
                addCookie(url, builder, group);
            } else {
                // Nothing is sent; the caller gets code 1000 with the message as its body.
                response = buildResponse(chain, 1000, "You may be modified password.");
            }
        }

        // Non-null here only when a synthetic response was built above, and that response is
        // returned without saving cookies.
        if (null == response) {
            // 5. 发起请求
            builder.removeHeader("needCookie");
            response = chain.proceed(builder.build());
            // 6. 响应头 magRequestStatus 为 1000 表示服务器端cookie过期，这时需要重新登录后重试
            boolean responseCookieExpired = isResponseCookieExpired(response.headers());
            // A cache-only request that gets a 1000 status is returned as it is.
            if (responseCookieExpired && !onlyIfCached) {
                // 该响应被替换，先关闭
                response.close();
                // 以本请求自己的needCookie标记判断
                if (needCookie) {
                    // 7. response 返回cookie过期错误，判断是否需要登陆
                    response = startLogin(chain, group);
                    // 8. 登录未被拦截且用户密码没有被修改过时，携带新的cookie重新发起请求
                    if (response == null && !isModifiedPasswordError()) {
                        // Built from the original request and not from builder, so the cookie
                        // header added for the first attempt is not sent twice.
                        Request.Builder retryBuilder = request.newBuilder();
                        addCookie(url, retryBuilder, group);
                        retryBuilder.addHeader("needCookie", "true");
                        response = chain.proceed(retryBuilder.build());
                    } else if (response == null) {
                        // 登录返回密码已修改
                        response = buildResponse(chain, 1000, "You may be modified password.");
                    }
                } else {
                    // The server asked for a cookie the request did not mark itself as needing, so
                    // no login runs and a synthetic 1000 response explains this.
                    response = buildResponse(chain, 1000, "this url need cookies,please set 'needCookie' to true.");
                }
            }

            // 9. 如果响应是成功的，刷新响应中携带的cookie
            if (!onlyIfCached) {
                // saveCookie only stores cookies from 2xx responses, so the synthetic 1000
                // responses never overwrite stored cookies.
                saveCookie(url, response, group);
            }
        }
        return response;
    }

    @Override
    public void onSuccess(User data) {
        MLog.p("Network", "autoLogin success");
        synchronized (LOCK) {
            isAutoLogin = false;
            // The wait loop in autoLogin rechecks isAutoLogin, so a callback that runs before the
            // wait starts is not lost.
            LOCK.notify();
        }
    }

    @Override
    public void onFailure(int loginCode, String message) {
        MLog.p("Network", "autoLogin failure:" + message);
        synchronized (LOCK) {
            isAutoLogin = false;
            LOCK.notify();
        }
    }

    private void addCookie(String url, Request.Builder builder, String group) {
        String localCookie = CookieUtils.getCookie(url, group);
        // The header is added even when no cookie is stored; the lookup result goes through
        // StringUtils.null2String first.
        String cookie = StringUtils.null2String(localCookie);
        MLog.p("Network", "add cookie");
        builder.addHeader("cookie", cookie);
    }

    /**
     * Code 1000 is not an HTTP status, so isSuccessful is false for these responses and callers
     * tell them apart by code.
     */
    private Response buildResponse(Chain chain, int magRequestStatus, String body) {
        return new Response.Builder()
                .request(chain.request())
                .protocol(chain.connection() != null ? chain.connection().protocol() : Protocol.HTTP_1_1)
                .code(magRequestStatus)
                .message(body)
                .body(ResponseBody.create(MediaType.parse("application/text; charset=utf-8"), body))
                .build();
    }

    private void saveCookie(String url, Response response, String group) {
        if (response != null && response.isSuccessful() &&
                !UrlUtils.isLogout(url)) {
            CookieUtils.saveCookie(url, response.headers("Set-Cookie"), group);
        }
    }

    private boolean isModifiedPasswordError() {
        // Reads the last login result stored under "loginCode", defaulting to 0; only 1103 is
        // treated as the password-changed case.
        Integer loginCode = (Integer) SPUtils.get("loginCode", 0);
        return null != loginCode && 1103 == loginCode;
    }

    /**
     * Synchronized on this, so concurrent requests that both see an expired cookie enter one at a
     * time; the second one usually hits the throttle in autoLogin.
     */
    private synchronized Response startLogin(Interceptor.Chain chain, String group) {
        if (isModifiedPasswordError()) {
            return buildResponse(chain, 1000, "You may be modified password.");
        } else {
            autoLogin(group);
            return null;
        }
    }

    private synchronized void autoLogin(String group) {
        long currTime = System.currentTimeMillis();
        // Example: a login started at t=10000 ms makes any call up to t=16000 return at once, and
        // a call at t=16001 starts a new login.
        if (mLastAutoLoginTime != -1 && (currTime - mLastAutoLoginTime) <= 6000) {
            MLog.p("Network", "skip autoLogin");
            return;
        }
        mLastAutoLoginTime = currTime;
        MLog.p("Network", "autoLogin");
        // The flag is set before the login starts, so a callback that runs synchronously, such as
        // the no-login failure below, clears it before the wait and the loop is skipped.
        isAutoLogin = true;
        autoLogin(group, this);
        synchronized (LOCK) {
            // 本线程阻塞在这里，等待登陆回调
            while (isAutoLogin) {
                try {
                    LOCK.wait();
                } catch (InterruptedException e) {
                    MLog.w("Network", "", e);
                    Thread.currentThread().interrupt();
                    // An interrupt ends the wait while isAutoLogin may still be true; the
                    // interrupt flag is restored for the caller.
                    return;
                }
            }
        }
    }

    private void waitAutoLogin() {
        // 统一等待登录
        long start = System.currentTimeMillis();
        MLog.p("Network", "waitAutoLogin");
        // Checks every 100 ms for at most 6000 ms; if the login takes longer, the request goes on
        // with whatever cookie is stored.
        while (System.currentTimeMillis() - start < 6000 && isAutoLogin) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                MLog.w("Network", "", e);
                Thread.currentThread().interrupt();
                break;
            }
        }
        MLog.p("Network", "waitAutoLogin, continue");
    }

    private boolean isResponseCookieExpired(Headers headers) {
        if (headers != null) {
            String str = headers.get("magRequestStatus");
            // Only the exact text "1000" counts; a missing header gives null and so false.
            if (String.valueOf(1000).equals(str)) {
                return true;
            }
        }

        return false;
    }

    private void autoLogin(String group, LoginCallback loginCallback) {
        MLog.p("Login", "Login.autoLogin startTime:" + DateUtils.getCurrentTime());
        Login login = StorageManager.getInstance().getLogin(group);
        if (null == login) {
            // Without a stored Login for the group, the failure is reported on the calling thread,
            // which clears isAutoLogin before autoLogin reaches its wait.
            loginCallback.onFailure(11002, "You have not login.Please login!");
            return;
        }
        login.setGroup(group)
                .login(loginCallback);
    }
}
