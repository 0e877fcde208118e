/*
 * Null-tolerant readers for loosely typed maps: each getter returns a default when the map or the
 * value is missing. Values are converted through toString for strings and Integer.parseInt for
 * ints. removeInt reads and deletes in one step, getMap and getListMap cast stored values to
 * nested collection types, and newMap builds a Map from the first implementation it can load.
 */
package com.huawei.hae.mcloud.bundle.base.util;

import android.annotation.SuppressLint;

import com.huawei.hae.mcloud.bundle.log.MLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Map Util 类
 *
 */
public class MapUtils {

    public static boolean isEmpty(Map params){
        return params == null || params.isEmpty();
    }

    /**
     * 获取Map中指定Key对应的String
     * @param key
     * @return
     */
    public static String getString(Map params, String key) {
        return getString(params, key, null);
    }

    /**
     * 获取Map中指定Key对应的String
     * @param params
     * @param key
     * @param defaultValue
     * @return
     */
    public static String getString(Map params, String key, String defaultValue) {
        if(null != params){
            Object value = params.get(key);
            if (value != null) {
                // Any value type is accepted, so an Integer 5 comes back as "5".
                return value.toString();
            } else {
                return defaultValue;
            }
        }else{
            return defaultValue;
        }
    }

    /**
     * 获取Map中指定Key对应的String，取值时大小写不敏感
     *
     * @param params
     * @param key
     * @return
     */
    @SuppressLint("DefaultLocale")
    public static String getValueIgnoreCase(Map<String, String> params, String key) {
        String result = null;
        if (null != params) {
            result = params.get(key);
            // Only the exact key and its lower-case form are tried: for key "Content-Type", an
            // entry "content-type" is found but "CONTENT-TYPE" is not. A null key reaching this
            // line throws NullPointerException.
            if (result == null) {
                result = params.get(key.toLowerCase());
            }
        }
        return result;
    }

    public static int getInt(Map params, String key) {
        return getInt(params, key, 0);
    }

    /**
     * 获取Map中指定Key对应的int
     *
     * @param params
     * @param key
     * @param defaultValue
     * @return
     */
    public static int getInt(Map params, String key, int defaultValue) {
        if(null != params){
            try {
                Object value = params.get(key);
                if (value == null) {
                    return defaultValue;
                } else {
                    // Parsing goes through toString, so "42" gives 42, while " 42", "3.0" or a
                    // Double 3.0 fail and fall back to defaultValue.
                    return Integer.parseInt(value.toString());
                }
            } catch (java.lang.NumberFormatException e) {
                MLog.w("MapUtils", "", e);
                return defaultValue;
            }
        }else{
            return defaultValue;
        }
    }

    /**
     * 获取Map中指定Key对应的int,并再Map中移出该Key
     *
     * @param params
     * @param key
     * @return
     */
    public static int removeInt(Map params, String key) {
        return removeInt(params, key, 0);
    }

    /**
     * 获取Map中指定Key对应的int,并再Map中移出该Key
     *
     * @param params
     * @param key
     * @param defaultValue
     * @return
     */
    public static int removeInt(Map params, String key, int defaultValue) {
        if (null != params) {
            try {
                // The entry is removed before parsing, so an unparseable value is already gone
                // from the map when the default is returned.
                Object value = params.remove(key);
                if (value == null) {
                    return defaultValue;
                } else {
                    return Integer.parseInt(value.toString());
                }
            } catch (java.lang.NumberFormatException e) {
                MLog.w("MapUtils", "", e);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public static Object getObject(Map<String, Object> params, String key) {
        return getObject(params, key, null);
    }

    public static Object getObject(Map<String, Object> params, String key, Object defaultValue) {
        if(null != params){
            // A missing key or a null value returns defaultValue.
            Object value = params.get(key);
            return null != value ? value : defaultValue;
        }else{
            return defaultValue;
        }
    }

    public static Map<String, String> getMap(Map<String, Object> params, String key) {
        if(null != params){
            try {
                // Only the Map type is checked at run time. A non-map value such as a String
                // throws ClassCastException and yields null, and the key and value types inside
                // are not checked here.
                return (Map<String, String>) params.get(key);
            } catch (Exception e) {
                MLog.w("MapUtils", "", e);
                return null;
            }
        }else{
            return null;
        }
    }

    public static List<Map<String, String>> getListMap(Map<String, Object> params, String key) {
        try {
            if(null == params) return null;
            // As in getMap, a non-List value gives null and the element types are not verified.
            return (List<Map<String, String>>) params.get(key);
        } catch (Exception e) {
            MLog.w("MapUtils", "", e);
            return null;
        }
    }

    @SuppressLint("RestrictedApi")
    public static <T> Map<String, T> newMap() {
        // Tries the platform ArrayMap, then the support-library one, each by reflection so that a
        // missing class only logs. It ends with HashMap when neither loads.
        try {
            Class arrayMapClass = Class.forName("android.util.ArrayMap");
            return (Map<String, T>) arrayMapClass.newInstance();
        } catch (Exception e) {
            MLog.w("Login", "", e);
        }
        try {
            Class arrayMapClass = Class.forName("android.support.v4.util.ArrayMap");
            return (Map<String, T>) arrayMapClass.newInstance();
        } catch (Exception e) {
            MLog.w("Login", "", e);
        }
        return new HashMap<String, T>();
    }
}
