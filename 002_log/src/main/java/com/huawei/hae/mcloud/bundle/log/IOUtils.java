/*
 * Closes any Closeable, returning at once on null and logging an IOException from close instead of
 * throwing it.
 */
package com.huawei.hae.mcloud.bundle.log;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流工具类
 */
class IOUtils {

    private IOUtils() {
    }

    /**
     * 关闭流, 忽略关闭时的异常
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            android.util.Log.w(Constants.TAG, "close failed", e);
        }
    }
}
