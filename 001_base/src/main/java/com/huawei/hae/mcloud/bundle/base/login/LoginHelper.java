/*
 * Static accessors for three login strings kept in SharedPreferences through SPUtils: user info,
 * intranet account and RSA-encrypted password. Each has a form without a file name that forwards
 * to the default file, and a form taking a preference file name. Reads pass an empty string as the
 * default and cast the stored value to String. clear removes only these three keys.
 */
package com.huawei.hae.mcloud.bundle.base.login;

import com.huawei.hae.mcloud.bundle.base.util.SPUtils;

/**
 * 登录信息的存取：用户信息、内网账号、RSA加密后的密码
 * 不带文件名时存在默认SharedPreference文件(LarkBundle)中，带文件名时存在该文件中
 *
 */
public class LoginHelper {

    /**
     * Preference file used by every overload that takes no file name.
     */
    private static final String DEFAULT_FILENAME = "LarkBundle";
    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_LOCAL_AREA_ACCOUNT = "localAreaAccount";
    private static final String KEY_LOCAL_AREA_RSA_PASSWORD = "localAreaRsaPassword";

    private LoginHelper() {
    }

    public static String getUserInfo() {
        return getUserInfo(DEFAULT_FILENAME);
    }

    public static String getUserInfo(String fileName) {
        // The cast requires the stored value to be a String; a value of another type under this
        // key throws ClassCastException here.
        return (String) SPUtils.get(fileName, KEY_USER_INFO, "");
    }

    public static void saveUserInfo(String userInfo) {
        saveUserInfo(userInfo, DEFAULT_FILENAME);
    }

    public static void saveUserInfo(String userInfo, String fileName) {
        SPUtils.put(fileName, KEY_USER_INFO, userInfo);
    }

    public static String getLocalAreaAccount() {
        return getLocalAreaAccount(DEFAULT_FILENAME);
    }

    public static String getLocalAreaAccount(String fileName) {
        return (String) SPUtils.get(fileName, KEY_LOCAL_AREA_ACCOUNT, "");
    }

    public static void saveLocalAreaAccount(String account) {
        saveLocalAreaAccount(account, DEFAULT_FILENAME);
    }

    public static void saveLocalAreaAccount(String account, String fileName) {
        SPUtils.put(fileName, KEY_LOCAL_AREA_ACCOUNT, account);
    }

    public static String getLocalAreaRsaPassword() {
        return getLocalAreaRsaPassword(DEFAULT_FILENAME);
    }

    public static String getLocalAreaRsaPassword(String fileName) {
        return (String) SPUtils.get(fileName, KEY_LOCAL_AREA_RSA_PASSWORD, "");
    }

    public static void saveLocalAreaRsaPassword(String rsaPassword) {
        saveLocalAreaRsaPassword(rsaPassword, DEFAULT_FILENAME);
    }

    public static void saveLocalAreaRsaPassword(String rsaPassword, String fileName) {
        SPUtils.put(fileName, KEY_LOCAL_AREA_RSA_PASSWORD, rsaPassword);
    }

    public static void clear() {
        // Removes the three login keys from the default file only; other files named through the
        // overloads keep theirs.
        clear(DEFAULT_FILENAME);
    }

    /**
     * 只删除登录信息的键，文件中的其他设置(hostUrl、cookie、下载校验码)保留
     */
    public static void clear(String fileName) {
        SPUtils.remove(KEY_USER_INFO, fileName);
        SPUtils.remove(KEY_LOCAL_AREA_ACCOUNT, fileName);
        SPUtils.remove(KEY_LOCAL_AREA_RSA_PASSWORD, fileName);
    }
}
