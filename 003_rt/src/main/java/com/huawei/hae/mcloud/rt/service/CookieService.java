/*
 * Each binder call goes straight to the CookieManager singleton of the process that hosts this
 * service.
 */
package com.huawei.hae.mcloud.rt.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.huawei.hae.mcloud.runtime.cookie.ICookieService;

/**
 * SSO cookie服务：各进程通过{@link ICookieService}共用WebView的cookie存储.
 */
public class CookieService extends Service {

    private final ICookieService.Stub mBinder = new ICookieService.Stub() {
        @Override
        public void saveSSOCookie(String url, String[] cookies) {
            CookieManager cookieManager = CookieManager.getInstance();
            if (cookies != null) {
                for (String cookie : cookies) {
                    cookieManager.setCookie(url, cookie);
                }
            }
            // flush runs even when cookies is null, so pending writes are persisted either way.
            cookieManager.flush();
        }

        @Override
        public String getSSOCookie(String url) {
            return CookieManager.getInstance().getCookie(url);
        }

        /**
         * 各cookie以"##"分隔.
         */
        @Override
        public String getSSOCookies(String url) {
            String cookies = CookieManager.getInstance().getCookie(url);
            if (TextUtils.isEmpty(cookies)) {
                return cookies;
            }
            // Splits on semicolons and the spaces after them, so "a=1; b=2" returns "a=1##b=2";
            // null or empty input is returned unchanged.
            return TextUtils.join("##", cookies.split(";\\s*"));
        }

        @Override
        public void removeAllSSOCookie() {
            // The null callback means the removal result is not reported, and flush then persists
            // the cleared store.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
