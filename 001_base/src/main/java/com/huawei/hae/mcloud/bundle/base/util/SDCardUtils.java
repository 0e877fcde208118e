/*
 * Checks the free space on external storage against a byte count, creating the storage root if it
 * is missing; sizes of zero or less always pass.
 */
package com.huawei.hae.mcloud.bundle.base.util;

import android.os.Environment;

import java.io.File;

/**
 * SD卡工具类
 *
 */
public class SDCardUtils {

    private SDCardUtils() {
    }

    /**
     * 外部存储的可用空间是否不小于size字节
     */
    public static boolean isFreeSpaceEnough(long size) {
        File dir = Environment.getExternalStorageDirectory();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getUsableSpace() >= size;
    }
}
