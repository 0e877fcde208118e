/*
 * Gives static access to the application Context and to app, device and server settings. init must
 * run before anything that touches sContext, including NetUtils through getContext. The host URL
 * and the runtime environment are read from an in-memory cache first, then from SharedPreferences,
 * and fall back to a built-in default; writes go to both levels. When a group name is given, it is
 * appended to the storage key so that each group keeps its own host URL.
 */
package com.huawei.hae.mcloud.bundle.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.huawei.hae.mcloud.bundle.log.MLog;

import java.util.Locale;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.Request;

/**
 * 应用信息工具类：Context、服务地址、运行环境、设备和版本信息
 * 使用前先调用init(Context)
 *
 */
public class AppUtils {

    private static final String DEFAULT_HOST_URL = "http://mobile.example/mcloud/mag";
    private static final String DEFAULT_ENVIRONMENT = "pro";

    /**
     * Null until init runs; every settings and package lookup below dereferences it.
     */
    private static Context sContext;
    private static DeviceUtils sDeviceUtils;

    private AppUtils() {
    }

    public static void init(Context context) {
        // Keeps the application context when there is one, so the static field does not hold on to
        // a shorter-lived context such as an Activity.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * 按分组生成存储键，分组为空时就是key本身。例如("domain","hr")得到"domain_hr"
     */
    public static String buildKey(String key, String group) {
        return StringUtils.isEmpty(group) ? key : key + "_" + group;
    }

    public static String getHostUrl() {
        return getHostUrl(null);
    }

    /**
     * 分组的服务地址(如 http://host/mcloud/mag)，未设置时为默认地址
     */
    public static String getHostUrl(String group) {
        // Group "hr" reads the key "hostUrl_hr"; a null or empty group reads "hostUrl".
        return getSetting(buildKey("hostUrl", group), DEFAULT_HOST_URL);
    }

    public static void setHostUrl(String group, String hostUrl) {
        putSetting(buildKey("hostUrl", group), hostUrl);
    }

    /**
     * 运行环境，"pro"为生产环境
     */
    public static String getRuntimeEnvironment() {
        return getSetting("runtimeEnvironment", DEFAULT_ENVIRONMENT);
    }

    /**
     * 先取内存缓存，没有再取SharedPreference
     */
    private static String getSetting(String key, String defValue) {
        // A cache miss falls back to preferences; the default is applied only on return and is
        // never stored.
        String value = MemoryCache.get(key);
        if (null == value) {
            value = SPUtils.getString(sContext, key, null);
            MemoryCache.put(key, value);
        }
        return null == value ? defValue : value;
    }

    private static void putSetting(String key, String value) {
        // Writes preferences and the cache together, so getSetting cannot return an old cached
        // value after a set.
        SPUtils.put(sContext, key, value);
        MemoryCache.put(key, value);
    }

    public static String getTraceId() {
        return UUID.randomUUID().toString();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static synchronized String getDeviceId() {
        // Synchronized so that concurrent first calls create only one DeviceUtils.
        if (null == sDeviceUtils) {
            sDeviceUtils = new DeviceUtils();
        }
        return sDeviceUtils.getDeviceId();
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getAppName() {
        return String.valueOf(sContext.getApplicationInfo().loadLabel(sContext.getPackageManager()));
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        // Returns an empty string, not null, when the package lookup failed.
        return null == info ? "" : info.versionName;
    }

    public static String getVersionCode() {
        PackageInfo info = getPackageInfo();
        return null == info ? "" : String.valueOf(info.versionCode);
    }

    private static PackageInfo getPackageInfo() {
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
        } catch (Exception e) {
            MLog.w("AppUtils", "", e);
            return null;
        }
    }

    public static boolean isArmCPU() {
        // Only the primary ABI counts: "arm64-v8a" gives true and "x86_64" gives false.
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        return abi.toLowerCase(Locale.ENGLISH).contains("arm");
    }

    /**
     * 请求头"needCookie"为true时需要Cookie
     */
    public static boolean needCookie(Headers headers) {
        // The match is case-insensitive; a missing header gives false.
        return "true".equalsIgnoreCase(headers.get("needCookie"));
    }

    /**
     * 请求只允许从缓存中取
     */
    public static boolean onlyIfCached(Request request) {
        return request.cacheControl().onlyIfCached();
    }
}
