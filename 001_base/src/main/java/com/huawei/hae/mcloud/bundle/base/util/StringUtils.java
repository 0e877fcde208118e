package com.huawei.hae.mcloud.bundle.base.util;

import java.util.Locale;

/**
 * 字符串工具类
 *
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * 判断字符串是否为空
     * @param args String
     * @return boolean
     */
    public static boolean isEmpty(String... args) {
        // Returns true if any argument is null or whitespace-only, so isNotEmpty requires all
        // arguments to be non-blank. A call with no arguments returns false.
        if (args == null) {
            return true;
        }
        for (String arg : args) {
            if (null == arg || "".equals(arg.trim()))
                return true;
        }
        return false;
    }

    /**
     * 判断字符串是否为非空
     * @param args String
     * @return boolean
     */
    public static boolean isNotEmpty(String... args) {
        return !isEmpty(args);
    }

    /**
     * null转为""
     * @param k String
     * @return String
     */
    public static String null2String(String k) {
        if (null == k) {
            return "";
        } else {
            return k;
        }
    }

    /**
     * 判断字符串是否为非"0" ，非空
     * @param args String
     * @return boolean
     */
    public static boolean isNotEmptyNorZero(String... args) {
        return !isEmptyOrZero(args);
    }

    /**
     * 判断字符串是否为"0" 或者 空
     * @param args String
     * @return boolean
     */
    public static boolean isEmptyOrZero(String... args) {
        if (args == null) {
            return true;
        }
        for (String arg : args) {
            // "0" is checked after trimming, so " 0 " counts as zero, but "00" does not.
            if (null == arg || "".equals(arg.trim()) || "0".equals(arg.trim()))
                return true;
        }
        return false;
    }

    /**
     * 格式化字符串(使用英文Locale)
     * @param s String
     * @param args Object[]
     * @return String
     */
    public static String formatWithDefault(String s, Object... args) {
        // The fixed English locale keeps number formatting stable, for example a decimal point
        // rather than a comma.
        return String.format(Locale.ENGLISH, s, args);
    }

    /**
     * 封装的抛出非法参数异常方法
     * @param msg String
     * @param params Object[]
     */
    public static void illegalArgument(String msg, Object... params) {
        // Unlike formatWithDefault, this formats with the default locale.
        throw new IllegalArgumentException(String.format(msg, params));
    }

}
