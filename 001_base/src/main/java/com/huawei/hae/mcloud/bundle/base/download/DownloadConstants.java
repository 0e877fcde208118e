/*
 * Shared download limits, buffer size and task status codes. The three status values are what
 * DownloadRequest.statusCode holds and isOnGoing compares against. EACH_TEMP_SIZE 16 is two 8-byte
 * longs.
 */
package com.huawei.hae.mcloud.bundle.base.download;

/**
 * 下载常量
 *
 */
public final class DownloadConstants {

    /** 范围分段的最大个数 */
    public static final int RANGE_COUNTS_MAX = 5;

    /** 每个分段在cache文件中所占字节数：开始位置和结束位置两个long */
    public static final int EACH_TEMP_SIZE = 16;

    /** 每次读取的字节数 */
    public static final int BUFFER_SIZE = 8192;

    /** 任务状态：下载中 */
    public static final int STATUS_DOWNLOADING = 1;

    /** 任务状态：暂停 */
    public static final int STATUS_PAUSED = 2;

    /** 任务状态：取消 */
    public static final int STATUS_CANCELED = 3;

    /**
     * Private because the class holds only constants and is never instantiated.
     */
    private DownloadConstants() {
    }
}
