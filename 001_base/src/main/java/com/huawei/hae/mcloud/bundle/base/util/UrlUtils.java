/*
 * Builds service URLs by appending fixed paths to hosts from AppUtils and forcing the https
 * scheme. It also tells login and logout URLs apart by substring match.
 */
package com.huawei.hae.mcloud.bundle.base.util;

/**
 * Url 工具类
 *
 */
public class UrlUtils {

    private UrlUtils() {
    }

    /**
     * 登录的 url
     *
     * @param group 接口分组
     */
    public static String loginUrl(String group) {
        // group selects the host through AppUtils.getHostUrl(group); the builders without a group
        // use the default host.
        String url = AppUtils.getHostUrl(group) + "/LoginAutoReg";
        return convert2Https(url);
    }

    /**
     * Logout的 url
     *
     * @param group 接口分组
     */
    public static String logoutUrl(String group) {
        String url = AppUtils.getHostUrl(group) + "/Logout";
        return convert2Https(url);
    }

    /**
     * 获取二次认证 url
     */
    public static String twoFactorUrl() {
        String url = AppUtils.getHostUrl() + "/GetSF";
        return convert2Https(url);
    }

    /**
     * 提交验证信息的 url
     */
    public static String verifyTwoFactorUrl() {
        String url = AppUtils.getHostUrl() + "/ConfirmSF";
        return convert2Https(url);
    }

    /**
     * 升级的 url，统一接口
     */
    public static String upgradeUrl() {
        // Returned as built, without going through convert2Https.
        return AppUtils.getHostUrl() + "/UnionStoreApi";
    }


    /**
     * 判断URL是否是登录的路径
     *
     * @param url
     * @return
     */
    public static boolean isLogin(String url) {
        if (url == null) return false;
        // These are plain substring checks, so any URL containing one of these paths matches
        // wherever the path appears, including in query strings.
        return url.contains("/mcloud/mag/LoginAutoReg") ||
                url.contains("/mcloud/umag/LoginAutoReg") ||
                url.contains("/mcloud/mag/Login") ||
                url.contains("/mcloud/umag/Login");
    }

    /**
     * 判断URL是否是logout的路径
     *
     * @param url
     * @return
     */
    public static boolean isLogout(String url) {
        if (url == null) return false;
        return url.contains("/mcloud/mag/Logout") ||
                url.contains("/mcloud/umag/Logout");
    }


    /**
     * 转成https
     *
     * @param url
     * @return
     */
    private static String convert2Https(String url) {
        if(!url.startsWith("https:")){
            url = url.replaceFirst("http:","https:");
        }
        return url;
    }
}
