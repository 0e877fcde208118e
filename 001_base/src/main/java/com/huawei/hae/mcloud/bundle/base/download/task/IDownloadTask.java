package com.huawei.hae.mcloud.bundle.base.download.task;

import com.huawei.hae.mcloud.bundle.base.download.model.DownloadRequest;

/**
 * 下载任务
 *
 */
public interface IDownloadTask {

    /**
     * 执行下载，阻塞到下载结束
     */
    void done(DownloadRequest request);

    /**
     * 取消请求
     */
    void cancel(String taskId);
}
