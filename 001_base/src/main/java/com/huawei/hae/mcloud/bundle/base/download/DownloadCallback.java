package com.huawei.hae.mcloud.bundle.base.download;

import com.huawei.hae.mcloud.bundle.base.common.Callback;
import com.huawei.hae.mcloud.bundle.base.download.model.DownloadInfo;

/**
 * 下载回调，在主线程回调
 *
 */
public interface DownloadCallback extends Callback<DownloadInfo> {

    /**
     * @param progress 下载进度 0-100
     */
    void onProgress(int progress);
}
