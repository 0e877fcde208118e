/*
 * Receives the download's messages on the main thread and turns them into DownloadCallback calls:
 * 1 is an error, 3 a chunk of progress, 4 the bytes already written and 2 completion. Progress
 * messages add to writedLength against totalSize, and when the result is exactly 100 percent they
 * post message 2. Message 2 renames the temp file to the final name, calls onSuccess and removes
 * the record file and cached check code. The setters must be called before the first progress
 * message, because totalSize is a divisor and downloadInfo and tmpFileName are needed on
 * completion.
 */
package com.huawei.hae.mcloud.bundle.base.download.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.hae.mcloud.bundle.base.download.DownloadCallback;
import com.huawei.hae.mcloud.bundle.base.download.model.DownloadInfo;
import com.huawei.hae.mcloud.bundle.base.download.model.DownloadRequest;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.FileUtils;
import com.huawei.hae.mcloud.bundle.base.util.SPUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.File;

/**
 * handler处理
 * 1.callback回调
 * 2.主线程保证单线程回调
 * 3.rename操作
 */
public class WrapHandler extends Handler {
    /**
     * downloadInfo回调数据
     */
    private DownloadInfo downloadInfo;
    /**
     * 下载请求实体信息
     */
    private DownloadRequest request;
    /**
     * 文件总大小
     */
    private long totalSize;
    /**
     * 文件已下载大小
     */
    private long writedLength;
    /**
     * 上次进度回调时间戳
     */
    private long startTime;
    /**
     * 临时文件名称
     */
    private String tmpFileName;

    public WrapHandler(DownloadRequest request) {
        // The main looper makes each callback run on the main thread, one message at a time.
        super(Looper.getMainLooper());
        this.request = request;
        // startTime is the base for the 200 ms limit on progress callbacks.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        switch (msg.what) {
            case 1: { // 错误
                MLog.p("Download", "WrapHandler handle error");
                DownloadCallback downloadCallback = request.getCallback();
                // With no callback the error is only logged.
                if (downloadCallback == null) {
                    MLog.p("Download", "downloadCallback is null");
                    return;
                }
                Bundle data = msg.getData();
                downloadCallback.onFailure(data.getInt("code"), data.getString("message"));
                break;
            }
            case 2: // 完成
                // rename文件
                rename();
                //  回调
                DownloadCallback callback = request.getCallback();
                if (callback == null) {
                    MLog.p("Download", "downloadCallback is null");
                } else {
                    callback.onSuccess(downloadInfo);
                }
                MLog.p("Download", StringUtils.formatWithDefault("download success：%s", downloadInfo.toString()));
                // Only the record file and the check code remain to be removed, since the temp
                // file was renamed.
                deleteTempFile(request);
                break;
            case 3: // 进度
                synchronized (this) {
                    // For example, 5242880 of 10485760 bytes gives progress 50; the callback fires
                    // when 200 ms have passed since the last one or the total is reached.
                    writedLength += msg.arg1;
                    if (System.currentTimeMillis() - startTime >= 200 || writedLength >= totalSize) {
                        int progress = (int) (writedLength * 100L / totalSize);
                        //  回调
                        DownloadCallback progressCallback = request.getCallback();
                        if (progressCallback == null) {
                            MLog.p("Download", "downloadCallback is null");
                        } else {
                            progressCallback.onProgress(progress);
                            MLog.p("Download", "len = " + writedLength + " totalsize = " + totalSize + " progress = " + progress);
                            // startTime is reset only when a callback was actually called.
                            startTime = System.currentTimeMillis();
                        }
                        if (progress == 100) {
                            // Completion is sent once progress hits exactly 100, with or without a
                            // callback, so the temp file is renamed either way.
                            this.sendEmptyMessage(2);
                        }
                    }
                }
                break;
            case 4: // 开始
                // 同步已写入字节数
                writedLength = (Long) msg.obj;
                break;
            default:
                break;
        }
    }

    /**
     * 重命名
     */
    private void rename() {
        File file = FileUtils.newFile(downloadInfo.getSavePath(),
                downloadInfo.getFileName());
        // Moves the file named by tmpFileName to the final name in the same save path.
        FileUtils.newFile(downloadInfo.getSavePath(),
                tmpFileName).renameTo(file);
    }

    /**
     * 删除临时文件
     *
     * @param request
     */
    private void deleteTempFile(DownloadRequest request) {
        MLog.p("Download", "WrapHandler deleteTempFile");
        // Uses the same preference key under which the task stored the check code.
        FileUtils.deleteFile(new File(request.getSavePath(), request.getCacheTempFileName()));
        SPUtils.remove(AppUtils.getContext(), request.getKey());
    }

    /**
     * set DownloadInfo
     *
     * @param downloadInfo
     */
    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public DownloadRequest getRequest() {
        return request;
    }

    /**
     * 设置文件总大小
     *
     * @param totalSize
     */
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * 设置临时文件名称
     *
     * @param tmpFileName
     */
    public void setTmpFileName(String tmpFileName) {
        this.tmpFileName = tmpFileName;
    }
}
