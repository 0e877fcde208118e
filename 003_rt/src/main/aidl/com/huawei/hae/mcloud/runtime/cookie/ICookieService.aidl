package com.huawei.hae.mcloud.runtime.cookie;

/**
 * SSO cookie store shared by the runtime's processes.
 */
interface ICookieService {
    void saveSSOCookie(String url, in String[] cookies);
    String getSSOCookie(String url);
    String getSSOCookies(String url);
    void removeAllSSOCookie();
}
