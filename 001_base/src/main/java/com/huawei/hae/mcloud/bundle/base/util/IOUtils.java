/*
 * Closes streams and other Closeables on a best-effort basis, which suits finally blocks because
 * no Exception escapes it.
 */
package com.huawei.hae.mcloud.bundle.base.util;

import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.Closeable;

/**
 * IO工具类
 *
 */
public class IOUtils {

    private IOUtils() {
    }

    /**
     * 依次关闭，忽略null和关闭时的异常
     */
    public static void close(Closeable... closeables) {
        // A null varargs array, as from close((Closeable[]) null), is a no-op.
        if (null == closeables) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (null != closeable) {
                try {
                    closeable.close();
                } catch (Exception e) {
                    MLog.w("IOUtils", "", e);
                }
            }
        }
    }
}
