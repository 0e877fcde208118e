/*
 * Downloads a response body in one pass on the calling thread. It sends a GET with the request's
 * headers and resolves the file name from the response headers or the request. It then records a
 * DownloadInfo and the temp name in a WrapHandler and streams the body into "<name>.tmp" under the
 * save folder. Progress, errors and the total size go through inherited helpers to that handler.
 * Pausing or canceling is polled between reads.
 */
package com.huawei.hae.mcloud.bundle.base.download.task;

import com.huawei.hae.mcloud.bundle.base.download.DownloadConstants;
import com.huawei.hae.mcloud.bundle.base.download.model.DownloadInfo;
import com.huawei.hae.mcloud.bundle.base.download.model.DownloadRequest;
import com.huawei.hae.mcloud.bundle.base.network.Network;
import com.huawei.hae.mcloud.bundle.base.network.NetworkResponse;
import com.huawei.hae.mcloud.bundle.base.util.FileUtils;
import com.huawei.hae.mcloud.bundle.base.util.IOUtils;
import com.huawei.hae.mcloud.bundle.base.util.MapUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 单线程下载：整个响应体写入"文件名.tmp"，完成后由WrapHandler重命名
 * 用于配置了单线程或服务端不支持范围请求的情况
 *
 */
public class DownloadTask extends MultiDownloadTask {

    @Override
    public void done(DownloadRequest request) {
        // A request already paused or canceled sends nothing and reports nothing.
        if (!request.isOnGoing()) {
            return;
        }
        WrapHandler handler = new WrapHandler(request);
        NetworkResponse<InputStream> networkResponse = Network.get(request.getUrl(), request.getHeader(), null,
                InputStream.class);
        if (!isSuccessful(networkResponse.code)) {
            // A failed call carries either -1 or the HTTP error status. The error text comes from
            // the response's exception.
            sendErrorMessage(getErrorMessage(networkResponse.exception), networkResponse.code, handler);
            return;
        }
        String fileName = getFileName(networkResponse.headers, request.getFileName());
        if (StringUtils.isEmpty(fileName)) {
            // On success the body stream is already open, so it is closed here before returning.
            IOUtils.close(networkResponse.result);
            sendErrorMessage("Filename should be not null", 12001, handler);
            return;
        }
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setTaskId(request.getTaskId());
        downloadInfo.setFileName(fileName);
        downloadInfo.setSavePath(request.getSavePath());
        downloadInfo.setUrl(request.getUrl());
        handler.setDownloadInfo(downloadInfo);
        handler.setTmpFileName(fileName + ".tmp");
        // 长度未知时只在写完后报告一次进度
        long length = -1;
        String contentLength = MapUtils.getValueIgnoreCase(networkResponse.headers, "Content-Length");
        // With a Content-Length of 2048, length and the total both become 2048 and each chunk is
        // reported as it is written. Otherwise length stays -1 and progress waits for the end.
        if (StringUtils.isNotEmptyNorZero(contentLength)) {
            length = Long.parseLong(contentLength);
            handler.setTotalSize(length);
        }
        InputStream in = networkResponse.result;
        OutputStream out = null;
        long wrote = 0;
        try {
            out = new FileOutputStream(FileUtils.newFile(request.getSavePath(), fileName + ".tmp"));
            byte[] buffer = new byte[DownloadConstants.BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                if (!request.isOnGoing()) {
                    // Stopping between reads still runs the finally block, which closes both
                    // streams. The partial .tmp file stays on disk and no callback is sent.
                    return;
                }
                out.write(buffer, 0, len);
                wrote += len;
                if (length > 0) {
                    // Passes this chunk's byte count rather than the running total.
                    sendProgress(len, handler);
                }
            }
            out.flush();
            if (length <= 0) {
                // When the length is unknown, the total becomes the bytes actually written and one
                // progress call covers them all; for example, 5000 bytes gives one call with 5000.
                handler.setTotalSize(wrote);
                sendProgress((int) wrote, handler);
            }
        } catch (Exception e) {
            MLog.w("Download", "", e);
            // Any failure while opening, reading or writing is reported with code -1 and the
            // exception's message.
            sendErrorMessage(e.getMessage(), -1, handler);
        } finally {
            IOUtils.close(out, in);
        }
    }
}
