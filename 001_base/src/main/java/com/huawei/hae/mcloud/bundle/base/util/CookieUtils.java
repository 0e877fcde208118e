/*
 * Persists server cookies per group and hands back the ones that still apply to a request. Each
 * cookie is stored as a pair of the URL it came from and its Set-Cookie text, in a JSON list kept
 * in preferences under "cookies", or for example "cookies_hr" for group hr. Keeping the URL lets
 * okhttp re-parse the cookie with the same default domain and path. saveCookie merges into this
 * list, while getCookie and localCookieIsExpired read it; all three are synchronized on the class,
 * so a read-modify-write is not interleaved.
 */
package com.huawei.hae.mcloud.bundle.base.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookie存取：按分组保存服务端下发的Set-Cookie(连同下发它的url)，取用时只取未过期且与url匹配的
 *
 */
public class CookieUtils {

    private static final String KEY_COOKIES = "cookies";

    private CookieUtils() {
    }

    /**
     * 保存响应中的Set-Cookie，同名的旧Cookie被替换
     */
    public static synchronized void saveCookie(String url, List<String> setCookies, String group) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // An unparseable URL or an absent or empty Set-Cookie list leaves storage untouched.
        if (null == httpUrl || null == setCookies || setCookies.isEmpty()) {
            return;
        }
        List<String[]> stored = load(group);
        for (String setCookie : setCookies) {
            Cookie cookie = Cookie.parse(httpUrl, setCookie);
            if (null == cookie) {
                continue;
            }
            for (Iterator<String[]> it = stored.iterator(); it.hasNext(); ) {
                Cookie old = parse(it.next());
                // Drops stored entries that no longer parse, as well as any with the same name,
                // domain and path, so the new cookie replaces an old one instead of duplicating
                // it.
                if (null == old || (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path()))) {
                    it.remove();
                }
            }
            // Stores the issuing URL together with the cookie; parse relies on this order, with
            // the URL first.
            stored.add(new String[]{url, cookie.toString()});
        }
        SPUtils.put(AppUtils.buildKey(KEY_COOKIES, group), new Gson().toJson(stored));
    }

    /**
     * 请求url可用的Cookie，格式 "a=1; b=2"，没有时为""
     */
    public static synchronized String getCookie(String url, String group) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        StringBuilder sb = new StringBuilder();
        if (null == httpUrl) {
            return "";
        }
        long now = System.currentTimeMillis();
        for (String[] entry : load(group)) {
            Cookie cookie = parse(entry);
            // okhttp's matches checks the domain, the path and the secure flag against this URL.
            if (null != cookie && cookie.expiresAt() > now && cookie.matches(httpUrl)) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(cookie.name()).append('=').append(cookie.value());
            }
        }
        return sb.toString();
    }

    public static boolean hasCookie(String url, String group) {
        return StringUtils.isNotEmpty(getCookie(url, group));
    }

    /**
     * 本地没有Cookie，或有Cookie已过期
     */
    public static synchronized boolean localCookieIsExpired(String group) {
        List<String[]> stored = load(group);
        if (stored.isEmpty()) {
            return true;
        }
        long now = System.currentTimeMillis();
        for (String[] entry : stored) {
            Cookie cookie = parse(entry);
            // One expired or unparseable entry is enough to report expiry, even when the others
            // are still valid.
            if (null == cookie || cookie.expiresAt() <= now) {
                return true;
            }
        }
        return false;
    }

    private static List<String[]> load(String group) {
        String json = (String) SPUtils.get(AppUtils.buildKey(KEY_COOKIES, group), "");
        List<String[]> stored = null;
        if (StringUtils.isNotEmpty(json)) {
            stored = new Gson().fromJson(json, new TypeToken<List<String[]>>() {
            }.getType());
        }
        // Returns a mutable list even when nothing is stored, since saveCookie removes from it and
        // adds to it.
        return null == stored ? new ArrayList<String[]>() : stored;
    }

    private static Cookie parse(String[] entry) {
        HttpUrl url = HttpUrl.parse(entry[0]);
        return null == url ? null : Cookie.parse(url, entry[1]);
    }
}
