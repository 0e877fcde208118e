/*
 * Formats the current moment with a new formatter on each call, since SimpleDateFormat is not
 * thread-safe; the English locale keeps the digits ASCII.
 */
package com.huawei.hae.mcloud.bundle.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 *
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * 当前时间，格式 yyyy-MM-dd HH:mm:ss.SSS
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
    }
}
