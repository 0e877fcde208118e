package com.huawei.hae.mcloud.bundle.base.network;

/**
 * 上传进度回调
 *
 */
public interface NetworkProgress {

    /**
     * @param current 已写入字节数
     * @param total   总字节数，未知时为-1
     */
    void onProgress(long current, long total);
}
