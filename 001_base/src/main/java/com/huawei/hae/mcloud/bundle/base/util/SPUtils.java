package com.huawei.hae.mcloud.bundle.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreference 工具类
 *
 */
public class SPUtils {

    private SPUtils() {
    }

    //默认存储文件名
    private static String DEFAULT_FILENAME = "LarkBundle";

    /**
     * SharedPreferenceslink存储
     * @param key
     * @param value
     */
    public static void put(String key, Object value) {
        put(AppUtils.getContext(), key, value);
    }

    /**
     * SharedPreferenceslink存储
     * @param context
     * @param key
     * @param value
     */
    public static void put(Context context, String key, Object value) {
        put(context, DEFAULT_FILENAME, key, value);
    }

    /**
     * SharedPreferenceslink存储
     * @param fileName
     * @param key
     * @param value
     */
    public static void put(String fileName, String key, Object value) {
        put(AppUtils.getContext(), fileName, key, value);
    }

    /**
     * SharedPreferenceslink存储
     * @param context
     * @param fileName
     * @param key
     * @param value
     */
    public static void put(Context context, String fileName, String key, Object value) {
        // Writes use apply, so they are asynchronous, and a failed write is not reported to the
        // caller.
        SharedPreferences sp = context.getSharedPreferences(fileName, context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        // Values of unsupported types, including null, are ignored, though apply still runs with
        // an empty edit.
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            // Doubles are stored as floats and lose precision; for example 0.1 comes back as about
            // 0.10000000149.
            edit.putFloat(key, Float.parseFloat(value.toString()));
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        }
        edit.apply();
    }

    /**
     * 获取数据
     * @param key
     * @param defValue
     * @return object
     * @throws ClassCastException
     */
    public static Object get(String key, Object defValue) {
        return get(AppUtils.getContext(), DEFAULT_FILENAME, key, defValue);
    }

    /**
     * 获取数据
     * @param context
     * @param key
     * @param defValue
     * @return object
     * @throws ClassCastException
     */
    public static Object get(Context context, String key, Object defValue) {
        return get(context, DEFAULT_FILENAME, key, defValue);
    }

    /**
     * 获取数据
     * @param fileName
     * @param key
     * @param defValue
     * @return object
     * @throws ClassCastException
     */
    public static Object get(String fileName, String key, Object defValue) {
        return get(AppUtils.getContext(), fileName, key, defValue);
    }

    /**
     * 获取数据
     * @param context
     * @param fileName
     * @param key
     * @param defValue
     * @return object
     * @throws ClassCastException
     */
    public static Object get(Context context, String fileName, String key, Object defValue) {

        // The type of defValue selects the getter, so it must match the type stored under the key
        // or a ClassCastException is thrown. A null or unsupported defValue returns null.
        SharedPreferences sp = context.getSharedPreferences(fileName, context.MODE_PRIVATE);
        if (defValue instanceof String) {
            return sp.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Double) {
            // Returns a Float, not a Double, which mirrors how put stores Doubles.
            return sp.getFloat(key, Float.parseFloat(defValue.toString()));
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        }

        return null;
    }

    /**
     * SP直接获取String
     * @param context
     * @param key
     * @param defValue
     * @return
     */
    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_FILENAME, context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    /**
     * 移除某个key值已经对应的值
     * @param key
     */
    public static void remove(String key) {
        remove(AppUtils.getContext(), key, DEFAULT_FILENAME);
    }

    /**
     * 移除某个key值已经对应的值
     * @param context
     * @param key
     */
    public static void remove(Context context, String key) {
        remove(context, key, DEFAULT_FILENAME);
    }

    /**
     * 移除某个key值已经对应的值
     *
     * @param key
     * @param fileName
     */
    public static void remove(String key, String fileName) {
        remove(AppUtils.getContext(), key, fileName);
    }

    /**
     * 移除某个key值已经对应的值
     *
     * @param context
     * @param key
     * @param fileName
     */
    public static void remove(Context context, String key, String fileName) {
        // The argument order is key then fileName, unlike the put and get overloads, which take
        // fileName before key.
        SharedPreferences sp = context.getSharedPreferences(fileName, context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.remove(key);
        edit.apply();
    }

    /**
     * 清除所有数据
     */
    public static void clear() {
        clear(AppUtils.getContext(),DEFAULT_FILENAME);
    }

    /**
     * 清除所有数据
     * @param context
     */
    public static void clear(Context context) {
        clear(context, DEFAULT_FILENAME);
    }

    /**
     *
     * 清除所有数据,按照指定SharedPreference文件
     *
     * @param fileName
     */
    public static void clear(String fileName) {
        clear(AppUtils.getContext(), fileName);
    }

    /**
     * 清除所有数据,按照指定SharedPreference文件
     * @param context
     * @param fileName
     */
    public static void clear(Context context, String fileName) {
        SharedPreferences sp = context.getSharedPreferences(fileName, context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Removes every key in the named file, not just this module's entries.
        edit.clear();
        edit.apply();
    }
}
