/*
 * Reads one private preferences file: either all of its entries, or the login-mode flag, which is
 * false when it was never written.
 */
package com.huawei.hae.mcloud.rt.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * bundle共用的偏好设置（与基础库的默认文件相同），其中记录登录方式.
 */
public class SPUtils {

    /**
     * Any code that reads or writes these shared values must open the same file name.
     */
    private static final String FILE_NAME = "LarkBundle";

    /** 是否通过uniportal（外网）登录 */
    public static final String KEY_UNIPORTAL = "isUniportal";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Map<String, ?> getAll(Context context) {
        return getPreferences(context).getAll();
    }

    public static boolean isUniportal(Context context) {
        return getPreferences(context).getBoolean(KEY_UNIPORTAL, false);
    }
}
