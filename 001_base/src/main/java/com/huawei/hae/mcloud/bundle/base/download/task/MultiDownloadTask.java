/*
 * Downloads one file over HTTP in several byte ranges at once. It falls back to DownloadTask when
 * a single thread is configured or the server reports no total length. done first sends a blocking
 * probe request and reads the file name, total length and check code from its headers. It then
 * reports an already complete target file, splits the length into new ranges, or rebuilds the
 * remaining ranges from a record file left by earlier runs. Each range is fetched asynchronously
 * and written through a memory map into a temp file, while the record file keeps each range's
 * progress so a later call can resume. Progress, errors and the start offset go as messages to a
 * WrapHandler, and done waits by polling finishRangeCount, which the range callbacks raise from
 * other threads together with rangeFailed.
 */
package com.huawei.hae.mcloud.bundle.base.download.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.huawei.hae.mcloud.bundle.base.download.DownloadConstants;
import com.huawei.hae.mcloud.bundle.base.download.model.DownloadInfo;
import com.huawei.hae.mcloud.bundle.base.download.model.DownloadRequest;
import com.huawei.hae.mcloud.bundle.base.download.model.DownloadResponse;
import com.huawei.hae.mcloud.bundle.base.network.Network;
import com.huawei.hae.mcloud.bundle.base.network.NetworkResponse;
import com.huawei.hae.mcloud.bundle.base.network.callback.InputStreamCallback;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.FileUtils;
import com.huawei.hae.mcloud.bundle.base.util.IOUtils;
import com.huawei.hae.mcloud.bundle.base.util.MapUtils;
import com.huawei.hae.mcloud.bundle.base.util.SDCardUtils;
import com.huawei.hae.mcloud.bundle.base.util.SPUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 任务执行类
 * 多线程任务执行类
 * 1. 发起服务端请求，检测文件信息，校验服务是否支持多线程下载
 * 2. 在支持多线程下载的情况下，数据写入临时文件
 * 3. 将数据流写入到临时文件中
 * 4. 下载完成后临时文件重命名为客户端指定文件名
 * 5. 切割范围
 * 6. 多线程范围请求，保证多端写入
 * 7. 服务端不支持范围请求以单线程方式进行下载;
 * 多线程下载：服务器需要支持范围请求
 *
 * @see {@link DownloadTask}
 */
public class MultiDownloadTask implements IDownloadTask {
    /**
     * 已下载完的范围分段个数
     */
    private volatile int finishRangeCount;
    /**
     * 已写入字节数
     */
    private long writedLength;
    /**
     * 有范围下载失败
     */
    private volatile boolean rangeFailed;

    /**
     * 取消请求
     *
     * @param taskId
     */
    @Override
    public void cancel(String taskId) {
        // Delegates to Network with the task id; separately, the read loop in saveRangeFile stops
        // once the request is no longer ongoing.
        Network.cancel(taskId);
    }

    /**
     * Runs the whole download on the calling thread and returns only after every range has
     * reported, the thread is interrupted, or an early exit is taken (not ongoing, single thread,
     * error, already downloaded, no space). Order matters here: inflateHandler must come before
     * any progress message because WrapHandler divides by totalSize, and reset must come before
     * buildRequestsFormCache because that method adds to writedLength.
     */
    @Override
    public void done(DownloadRequest request) {
        // 判断是否在进行中的任务
        if (!request.isOnGoing()) {
            return;
        }
        // 如果配置了单线程,则使用单线程下载
        if (request.isSingleThread()) {
            new DownloadTask().done(request);
            return;
        }
        // The probe's body stream is closed in processNetworkResponse, so only its status code and
        // headers are used here.
        DownloadResponse response = sendRequest(request);
        // One handler per call; it is bound to the main looper, so every DownloadCallback call
        // below happens on the main thread.
        WrapHandler handler = new WrapHandler(request);
        if (isSuccessful(response.getCode())) { // 判断返回状态
            if (StringUtils.isEmpty(response.getFileName())) {// 判断文件名是否存在
                // Error code 12001 reaches DownloadCallback.onFailure through message 1.
                sendErrorMessage("Filename should be not null", 12001, handler);
                return;
            }
            // 服务端返回不支持多线程下载
            if (StringUtils.isEmptyOrZero(response.getFileLength())) {
                MLog.p("Download", "The server does not support the breakpoint download.Use DownloadTask!");
                // The total length comes only from Content-Range, so a response without that
                // header, or with a zero length, leaves the whole file to the single-thread task.
                new DownloadTask().done(request);
                return;
            }
            // 初始化回调数据
            inflateHandler(response, handler);
            // 文件已经存在
            if (hasDownloaded(response)) {
                MLog.p("Download", "The file hasDownloaded!");
                // Reports the whole existing file as progress; WrapHandler's writedLength is still
                // 0, so this one message reaches totalSize, gives progress 100 and makes the
                // handler send its completion message.
                sendProgress((int) FileUtils.newFile(response.getSavePath(), response.getFileName()).length(), handler);
                return;
            }
            // 回调数据复位
            reset();
            // 初始化范围请求列表
            List<DownloadRequest> requests;
            // Either the server's check code differs from the cached one, or, with no check code,
            // the temp file's length differs from the total; in both cases the record file is not
            // reused.
            if (hasUpdatedByServer(request, response)) {
                // Must run before saveCheckCode, because deleteTempFile also removes the cached
                // check code and would otherwise erase the new one.
                deleteTempFile(request, response);
                saveCheckCode(request, response.getCheckCode());
                // 1.服务端返回的校验码与本地的不一致，从服务端重新下载
                // 2.本地没有缓存,临时文件长度与文件总大小不一致,则从服务端重新下载
                requests = splitRequest(request, response);
            } else {
                // 根据缓存文件构建范围请求列表
                requests = buildRequestsFormCache(request);
            }
            // 判断sdcard空间是否足够
            if (SDCardUtils.isFreeSpaceEnough(getNeedSpace(response.getFileLength()))) {
                // Tells the handler how many bytes earlier runs already wrote, so progress resumes
                // from that share instead of 0.
                sendOnStart(writedLength, handler);
                // count includes ranges that are skipped, so the wait loop below expects one
                // addCount for every entry in the list.
                final int count = requests.size();
                for (int i = 0; i < count; i++) {
                    final DownloadRequest rangeRequest = requests.get(i);
                    // The callback needs a final copy of the loop index to find this range's slot
                    // in the record file.
                    final int index = i;
                    // 续传时已下载完的范围不再请求(其已写入的字节已计入writedLength)
                    if (rangeSize(rangeRequest, i, count) <= 0) {
                        // A range that is already complete counts as finished at once. For
                        // example, a resumed non-last range whose start was advanced to end + 1
                        // gives size 0.
                        addCount();
                        continue;
                    }

                    // The request is asynchronous; its callbacks run off this thread and, apart
                    // from this method, are the only writers of finishRangeCount and rangeFailed.
                    sendRequest(rangeRequest, new InputStreamCallback() {
                        // addCount follows saveRangeFile whether that method finished, stopped
                        // early or caught an error, so the range is counted on each of those
                        // paths.
                        @Override
                        public void onSuccess(Map<String, String> rsHeader, InputStream inputStream) {
                            if (rsHeader != null) {
                                MLog.p("Download", rsHeader.toString());
                            }
                            // 保存范围文件
                            saveRangeFile(inputStream, index, rangeRequest, response, count, request, handler);
                            // 下载完成之后调用:此方法用于计数
                            addCount();
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            // Marks the download as failed so that the cleanup after the wait loop
                            // removes the temp files.
                            rangeFailed = true;
                            sendErrorMessage(message, code, handler);
                            // 下载完成之后调用:此方法用于计数
                            addCount();
                        }
                    });
                }
                // 判断是否下载完成
                while (finishRangeCount < count) {
                    // Polls every 100 ms because the range callbacks give this thread no other
                    // completion signal.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        MLog.w("Download", "", e);
                        // Restores the interrupt flag for the caller; ranges still running are
                        // left as they are and the temp files are kept.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                MLog.p("Download", StringUtils.formatWithDefault("download finish"));
                // Temp files are removed when the request's status code is still 1 after all ranges
                // finish and one of them failed; a finished file is left for WrapHandler to rename.
                if (request.getStatusCode() == DownloadConstants.STATUS_DOWNLOADING && rangeFailed) {
                    deleteTempFile(request, response);
                }
            } else {
                // The check uses getNeedSpace, so a resumed download only needs room for what is
                // still missing.
                sendErrorMessage("The free space of sdcard is not enough",
                        12002, handler);
            }
        } else {
            // 判断是否在进行中的任务
            if (request.isOnGoing()) {
                // The request is checked again because it may have stopped while the probe was
                // running; in that case no error is reported.
                sendErrorMessage(response.getErrorMessage(), response.getCode(), handler);
            }
        }
    }

    /**
     * 初始化回调数据
     *
     * @param response
     * @param handler
     */
    void inflateHandler(DownloadResponse response, WrapHandler handler) {
        // Long.parseLong needs a numeric length; done only calls this after ruling out an empty or
        // zero length. WrapHandler needs totalSize, downloadInfo and tmpFileName before its first
        // progress or completion message.
        handler.setTotalSize(Long.parseLong(response.getFileLength()));
        handler.setDownloadInfo(buildDownloadInfo(response));
        handler.setTmpFileName(response.getTmpFileName());
    }

    /**
     * 复位回调数据
     */
    private void reset() {
        // These fields live on the task instance, so without this the counts from an earlier done
        // call on the same instance would carry over.
        finishRangeCount = 0;
        writedLength = 0;
        rangeFailed = false;
    }

    /**
     * 返回所需空间大小
     *
     * @param totalLength
     * @return
     */
    long getNeedSpace(String totalLength) {
        // Keeps 1 MiB spare on top of the bytes still to fetch. For example, a 10 MiB file with 4
        // MiB already written needs 7 MiB free. writedLength is only filled by
        // buildRequestsFormCache, so that method has to run first.
        long spareSize = 1024 * 1024;
        return spareSize + Long.parseLong(totalLength) - writedLength;
    }

    /**
     * 删除临时文件
     *
     * @param request
     * @param response 服务端返回实体(临时文件名取自服务端或客户端给定的文件名)
     */
    private void deleteTempFile(DownloadRequest request, DownloadResponse response) {
        MLog.p("Download", "MultiDownloadTask deleteTempFile");
        // Removes the data temp file, the record file and then the cached check code, so the next
        // run starts again from splitRequest.
        FileUtils.deleteFile(new File(request.getSavePath(), response.getTmpFileName()));
        FileUtils.deleteFile(new File(request.getSavePath(), request.getCacheTempFileName()));
        removeCheckCode(request);
    }

    /**
     * 创建范围请求实体
     *
     * @param request 客户端下载请求
     * @param start   请求分段开始位置
     * @param end     请求分段结束位置
     * @return
     */
    private DownloadRequest buildRangeRequest(DownloadRequest request, long start, long end) {
        // Each range gets its own clone of the client request, carrying its own bounds and Range
        // header.
        DownloadRequest rangeRequest = request.clone();
        // bytes=600-799这样的格式进行分段请求,从600到799
        String range = StringUtils.formatWithDefault("bytes=%d-%d", start, end);
        // These bounds are what rangeSize and saveRangeFile later use to size and place the write;
        // for example, start 0 and end 5242879 give the header bytes=0-5242879.
        rangeRequest.setStart(start);
        rangeRequest.setEnd(end);
        rangeRequest.getHeader().put("Range", range);
        MLog.p("Download", "buildRangeRequest range = " + range);
        return rangeRequest;
    }

    /**
     * 判断服务端文件是否更新
     */
    private boolean hasUpdatedByServer(DownloadRequest request, DownloadResponse response) {
        // With no check code, a temp file whose length already equals the total counts as
        // unchanged, and the ranges are rebuilt from the record file. splitRequest sets that
        // length at the start, so this holds after any earlier split.
        if (StringUtils.isEmpty(response.getCheckCode())) {
            // 分段合并后临时文件的大小要和文件总大小相等
            return Long.parseLong(response.getFileLength()) !=
                    FileUtils.newFile(response.getSavePath(), response.getTmpFileName()).length();
        } else {
            // A missing cached code is null and never equals a non-empty server code, so the first
            // download of a file always splits anew.
            return !response.getCheckCode().equals(getCheckCodeFromCache(request));
        }
    }

    /**
     * 构建回调数据
     *
     * @param response 服务端返回信息
     * @return 回调数据实体
     */
    private DownloadInfo buildDownloadInfo(DownloadResponse response) {
        // WrapHandler passes this to onSuccess and uses its save path and file name as the rename
        // target.
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setTaskId(response.getTaskId());
        downloadInfo.setFileName(response.getFileName());
        downloadInfo.setSavePath(response.getSavePath());
        downloadInfo.setUrl(response.getUrl());
        return downloadInfo;
    }

    /**
     * 发送errorMessage
     *
     * @param errorMessage 错误信息
     * @param errorCode    错误码
     * @param handler      处理错误消息的handler
     */
    void sendErrorMessage(String errorMessage, int errorCode, Handler handler) {
        // 1: 错误消息
        Message msg = Message.obtain(handler, 1);
        // The code and message travel in a Bundle under the keys code and message, which
        // WrapHandler reads back for onFailure.
        Bundle data = new Bundle();
        data.putInt("code", errorCode);
        data.putString("message", errorMessage);
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * 进度更新
     *
     * @param len
     * @param handler
     */
    void sendProgress(int len, Handler handler) {
        Message msg = Message.obtain();
        // 3: 进度消息
        msg.what = 3;
        // arg1 holds the byte count of one chunk; WrapHandler adds these counts up.
        msg.arg1 = len;
        handler.sendMessage(msg);
    }

    /**
     * 开始下载,同步已写入字节数
     *
     * @param writedLength
     */
    private void sendOnStart(final long writedLength, Handler handler) {
        Message msg = Message.obtain();
        // 4: 开始消息
        msg.what = 4;
        // The long is boxed into obj because arg1 only holds an int; WrapHandler casts it back to
        // Long.
        msg.obj = writedLength;
        handler.sendMessage(msg);
    }

    boolean isSuccessful(int code) {
        // Any 2xx status counts as success, so both a 200 and a 206 probe proceed.
        return (code >= 200 && code < 300);
    }

    private void sendRequest(DownloadRequest request, InputStreamCallback inputStreamCallback) {
        // The verb is chosen from the body: no body means GET, a Map is posted as form fields, and
        // any other body is posted as a String.
        if (request.getBody() == null) {
            Network.get(request.getUrl(), request.getHeader(), null, inputStreamCallback);
        } else if (request.getBody() instanceof Map) {
            Network.post(request.getUrl(), request.getHeader(), (Map<String, String>) request.getBody(),
                    inputStreamCallback);
        } else {
            Network.post(request.getUrl(), request.getHeader(), (String) request.getBody(), inputStreamCallback);
        }

    }

    /**
     * 发送请求
     */
    private DownloadResponse sendRequest(DownloadRequest request) {
        NetworkResponse<InputStream> networkResponse;
        // Same verb choice as the asynchronous overload, but this call blocks and returns the
        // response directly.
        if (request.getBody() == null) {
            networkResponse = Network.get(request.getUrl(), request.getHeader(), null, InputStream.class);
        } else if (request.getBody() instanceof Map) {
            networkResponse = Network.post(request.getUrl(), request.getHeader(), (Map<String, String>) request.getBody(),
                    InputStream.class, null);
        } else {
            networkResponse = Network.post(request.getUrl(), request.getHeader(), (String) request.getBody(),
                    InputStream.class, null);
        }
        return processNetworkResponse(networkResponse, request);
    }

    /**
     * 返回数据处理
     *
     * @param networkResponse 网络返回数据
     * @return 下载请求返回实体结果
     */
    private DownloadResponse processNetworkResponse(NetworkResponse<InputStream> networkResponse, DownloadRequest downloadRequest) {
        if (networkResponse.headers != null) {
            MLog.p("Download", networkResponse.headers.toString());
        }
        DownloadResponse downloadResponse = new DownloadResponse();
        downloadResponse.setCode(networkResponse.code);
        // A file name given by the client wins over the Content-Disposition header.
        downloadResponse.setFileName(getFileName(networkResponse.headers, downloadRequest.getFileName()));
        downloadResponse.setSavePath(downloadRequest.getSavePath());
        downloadResponse.setFileLength(getFileLength(MapUtils.getValueIgnoreCase(networkResponse.headers,
                "Content-Range")));
        downloadResponse.setCheckCode(getCheckCode(networkResponse.headers));
        // The task id is read from the client request's header under the key taskId.
        downloadResponse.setTaskId(MapUtils.getString(downloadRequest.getHeader(), "taskId"));
        downloadResponse.setUrl(downloadRequest.getUrl());
        downloadResponse.setErrorMessage(getErrorMessage(networkResponse.exception));
        // Only the headers of the probe are needed, so its body stream is closed here.
        IOUtils.close(networkResponse.result);
        return downloadResponse;
    }

    /**
     * 获取文件总大小
     *
     * @param contentRange
     * @return
     */
    private String getFileLength(String contentRange) {
        if (StringUtils.isNotEmptyNorZero(contentRange)) {
            MLog.p("Download", StringUtils.formatWithDefault("contentRange = %s", contentRange));
            // Takes the text after the slash; for example, bytes 0-99/1000 gives 1000. A value
            // with no slash is returned whole, because indexOf gives -1.
            return contentRange.substring(contentRange.indexOf("/") + 1, contentRange.length());
        }
        // null makes done fall back to DownloadTask.
        return null;
    }

    /**
     * 保存校验码
     *
     * @param request
     * @param checkCode
     */
    private void saveCheckCode(DownloadRequest request, String checkCode) {
        if (!StringUtils.isEmpty(checkCode)) {
            // The code is stored in shared preferences under the request key, the same key that
            // getCheckCodeFromCache and both deleteTempFile methods use.
            SPUtils.put(AppUtils.getContext(), request.getKey(), checkCode);
        }
    }

    /**
     * 获取校验码
     *
     * @param request
     * @return
     */
    private String getCheckCodeFromCache(DownloadRequest request) {
        return SPUtils.getString(AppUtils.getContext(), request.getKey(), null);
    }

    /**
     * 移除校验码
     *
     * @param request
     */
    private void removeCheckCode(DownloadRequest request) {
        SPUtils.remove(AppUtils.getContext(), request.getKey());
    }

    /**
     * 获取文件校验码
     *
     * @param headers
     * @return
     */
    protected String getCheckCode(final Map<String, String> headers) {
        // The first non-empty of the three headers wins; hasDownloaded later compares whichever
        // one it is against both CRC32 and MD5.
        String checkCode = MapUtils.getValueIgnoreCase(headers, "EDM-Content-CRC32");
        if (StringUtils.isEmpty(checkCode)) {
            checkCode = MapUtils.getValueIgnoreCase(headers, "MD5String");
            if (StringUtils.isEmpty(checkCode)) {
                checkCode = MapUtils.getValueIgnoreCase(headers, "Content-MD5");
            }
        }
        return checkCode;
    }

    /**
     * 获取文件名
     *
     * @param headers      http头部信息
     * @param downFileName 客户端指定文件名
     * @return 最终的文件名称
     */
    String getFileName(final Map<String, String> headers, String downFileName) {
        String fileName = downFileName;
        if (StringUtils.isEmpty(downFileName)) {
            fileName = getFileNameFromService(headers);
        }
        return fileName;
    }

    /**
     * 从服务端接口获取文件名(服务端返回)
     *
     * @param headers 请求返回头部信息
     * @return 文件名称
     */
    private String getFileNameFromService(Map<String, String> headers) {
        String fileName = MapUtils.getValueIgnoreCase(headers, "Content-Disposition");
        // A header that does not match the pattern is still passed through getName below, so a
        // value such as x/y.pdf becomes y.pdf.
        if (StringUtils.isNotEmpty(fileName)) {
            Pattern fileNamePattern = Pattern.compile("attachment;( )?filename=(.+)");
            Matcher fileNameMatcher = fileNamePattern.matcher(fileName);
            // For attachment; filename="a%20b.pdf";x the second group is "a%20b.pdf";x, which
            // becomes a b.pdf after decoding, splitting at ";" and removing the quotes.
            if (fileNameMatcher.matches()) {
                try {
                    // Keeps only the text up to the first ";" after URL-decoding and strips
                    // quotes. On a decode error the raw header value is kept.
                    fileName = URLDecoder.decode(fileNameMatcher.group(2), "UTF-8").split(";")[0].replace("\"", "");
                } catch (Exception e) {
                    MLog.p("Download", "checkFileName:" + e.getMessage());
                }
            }
            // 去掉路径部分,防止写到保存目录之外
            fileName = new File(fileName).getName();
        }
        // fileName stays null when neither a client name nor the header is present; done then
        // reports error 12001.
        MLog.p("Download", StringUtils.formatWithDefault("getFileNameFromService,fileName is %s", fileName));
        return fileName;
    }

    /**
     * 获取失败信息
     *
     * @param ex 异常
     * @return 异常信息
     */
    String getErrorMessage(Throwable ex) {
        return ex != null ? ex.getMessage() : null;
    }

    /**
     * 判断文件是否已经下载
     *
     * @param response
     * @return
     */
    protected boolean hasDownloaded(DownloadResponse response) {
        // Looks at the final file name, not the temp file.
        File target = FileUtils.newFile(response.getSavePath(), response.getFileName());
        if (target.exists()) {
            // With no check code only the length can be compared; a file of another length is
            // deleted so that the download recreates it.
            if (StringUtils.isEmpty(response.getCheckCode())) {
                if (Long.parseLong(response.getFileLength()) == target.length()) {
                    return true;
                } else {
                    FileUtils.deleteFile(target);
                }
            } else {
                // The check code may come from a CRC32 or an MD5 header, so the file is compared
                // against both, ignoring case, and deleted if neither matches.
                String crc32 = FileUtils.calculateCrc32(target);
                MLog.p("Download", StringUtils.formatWithDefault("checkCode is %s,crc32 is %s", response
                        .getCheckCode(), crc32));
                if (response.getCheckCode().equalsIgnoreCase(crc32)) {
                    return true;
                }

                String md5 = FileUtils.getMd5ByFile(target);
                MLog.p("Download", StringUtils.formatWithDefault("checkCode is %s,md5 is %s", response.getCheckCode(), md5));
                if (response.getCheckCode().equalsIgnoreCase(md5)) {
                    return true;
                }

                FileUtils.deleteFile(target);
            }
        }
        return false;
    }

    /**
     * 将下载请求进行范围分段
     *
     * @param request  客户端下载请求
     * @param response 服务端返回实体
     * @return
     */
    private List<DownloadRequest> splitRequest(DownloadRequest request, DownloadResponse response) {
        MLog.p("Download", "splitRequest");
        FileChannel channel = null;
        List<DownloadRequest> requests = new ArrayList<DownloadRequest>();
        RandomAccessFile tempRandomAccessFile = null;
        RandomAccessFile saveRandomAccessFile = null;
        try {
            // The record file holds one start/end pair of longs per range; saveRangeFile updates
            // it and buildRequestsFormCache reads it back.
            tempRandomAccessFile = new RandomAccessFile(FileUtils.newFile(request.getSavePath(),
                    request.getCacheTempFileName()), "rws");
            // 文件总大小
            long contentLength = Long.parseLong(response.getFileLength());
            // 临时文件在各范围开始前一次取全长，各范围映射时不会再改变(缩短)其长度
            saveRandomAccessFile = new RandomAccessFile(FileUtils.newFile(response.getSavePath(),
                    response.getTmpFileName()), "rw");
            saveRandomAccessFile.setLength(contentLength);
            // 保证每个range文件最小为4M
            int tmpRangeCounts = (int) Math.min((contentLength / 4194304L),
                    DownloadConstants.RANGE_COUNTS_MAX);
            // Files under 4 MiB give 0 from the division, so at least one range is used. For
            // example, 10485760 bytes / 4194304 gives 2 ranges, provided RANGE_COUNTS_MAX allows
            // 2.
            tmpRangeCounts = tmpRangeCounts == 0 ? 1 : tmpRangeCounts;
            // Integer division leaves any remainder to the last range, whose end is set to the
            // total length.
            int tmpContentRangeLength = (int) (contentLength / tmpRangeCounts);

            channel = tempRandomAccessFile.getChannel();
            // The mapping covers one record slot for every range.
            MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0,
                    DownloadConstants.EACH_TEMP_SIZE * tmpRangeCounts);

            long start = 0;
            long end;
            // 对文件长度进行分段
            for (int i = 0; i < tmpRangeCounts; i++) {
                // Tracing 10485760 bytes in 2 ranges: range 0 is 0..5242879, and range 1 starts at
                // 5242879, the previous end, and ends at 10485760.
                if (i == tmpRangeCounts - 1) {
                    end = contentLength;
                } else {
                    end = tmpContentRangeLength * (i + 1) - 1;
                }
                // 根据开始结束位置分段
                DownloadRequest rangeRequest = buildRangeRequest(request, start, end);
                // 保存范围实体
                requests.add(rangeRequest);
                // Pairs are written back to back in range order; buildRequestsFormCache relies on
                // each start equalling the previous end to work out the bytes written.
                buffer.putLong(start);
                buffer.putLong(end);
                start = end;
            }
        } catch (Exception e) {
            // On failure the partial files and the cached code are removed, and the list built so
            // far, possibly empty, is returned.
            MLog.w("Download", "", e);
            deleteTempFile(request, response);
        } finally {
            IOUtils.close(channel, tempRandomAccessFile, saveRandomAccessFile);
        }
        return requests;
    }

    /**
     * Bytes left in a range. Mirrors splitRequest, where the last range's end equals the total
     * length and the other ranges' ends are inclusive.
     */
    private static long rangeSize(DownloadRequest request, int index, int count) {
        // For the ranges traced in splitRequest, range 0 gives 5242879 - 0 + 1 = 5242880 and range
        // 1 gives 10485760 - 5242879 = 5242881. After a resume the start has moved forward, so the
        // result is the number of bytes still missing.
        if (index == count - 1) {
            return request.getEnd() - request.getStart();
        } else {
            return request.getEnd() - request.getStart() + 1;
        }
    }

    /**
     * 保存范围文件
     *
     * @param inputStream     指定范围的输入流
     * @param index           该范围的位置
     * @param request         单个范围请求
     * @param response        服务端返回实体
     * @param count           范围总数
     * @param originalRequest 下载请求
     * @param handler         处理下载主类
     */
    private void saveRangeFile(InputStream inputStream, int index, DownloadRequest request, DownloadResponse response,
                               int count, DownloadRequest originalRequest, Handler handler) {
        // 保存文件
        RandomAccessFile saveRandomAccessFile = null;
        FileChannel saveChannel = null;
        FileChannel rangeChannel = null;
        // 写入临时文件
        MappedByteBuffer saveBuffer;
        // 第几个范围的缓存
        MappedByteBuffer rangeBuffer;
        // 单个range的大小
        long size;
        // 每次读取的长度
        int len = 0;
        try {
            // splitRequest already sized the temp file; only this range's region is mapped below,
            // so each range writes its own part of the file.
            saveRandomAccessFile = new RandomAccessFile(FileUtils.newFile(response.getSavePath(),
                    response.getTmpFileName()), "rws");
            saveChannel = saveRandomAccessFile.getChannel();
            size = rangeSize(request, index, count);
            MLog.p("Download", StringUtils.formatWithDefault("saveRangeFile：index = %d,start = %d,size = %d",
                    index, request.getStart(), size));
            // 映射该端请求文件
            saveBuffer = saveChannel.map(FileChannel.MapMode.READ_WRITE, request.getStart(), size);
            // The record file is mapped with a slot for each of the count ranges so that this
            // range can update its own counter.
            RandomAccessFile tempRandomAccessFile = new RandomAccessFile(FileUtils.newFile(request.getSavePath(),
                    request.getCacheTempFileName()), "rws");
            // cache文件管理类
            rangeChannel = tempRandomAccessFile.getChannel();
            // 映射cache文件
            rangeBuffer= rangeChannel.map(FileChannel.MapMode.READ_WRITE, 0,
                    DownloadConstants.EACH_TEMP_SIZE * count);
            // 定位该端起始位置
            saveRandomAccessFile.seek(request.getStart());
            //write
            byte[] buffer = new byte[DownloadConstants.BUFFER_SIZE];
            int wrote = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                // Stops at the next chunk once the download is no longer ongoing; the record file
                // keeps the bytes written so far, so a later call resumes there.
                if (!originalRequest.isOnGoing()) {
                    MLog.p("Download", StringUtils.formatWithDefault("saveRangeFile：index = %d,writed = %d",
                            index, wrote));
                    return;
                }
                saveBuffer.put(buffer, 0, len);
                // Adds the chunk length to the long at offset index * EACH_TEMP_SIZE, which
                // buildRequestsFormCache reads back as this range's start, so a resume requests
                // only the rest.
                rangeBuffer.putLong(index * DownloadConstants.EACH_TEMP_SIZE,
                        rangeBuffer.getLong(index * DownloadConstants.EACH_TEMP_SIZE) + len);
                // One progress message is sent per chunk; WrapHandler limits how often the
                // callback is called.
                sendProgress(len, handler);
                wrote += len;
            }
        } catch (Exception e) {
            // rangeFailed lets done delete the temp files once every range has reported.
            rangeFailed = true;
            // A failed read or write is reported as an error; the chunk it failed on was not written.
            sendErrorMessage(e.getMessage(), -1, handler);
            MLog.w("Download", "", e);
        } finally {
            IOUtils.close(saveRandomAccessFile, saveChannel, inputStream, rangeChannel, rangeChannel);
        }
    }

    /**
     * 构建范围请求实体
     *
     * @param request 下载请求
     * @return 范围请求实体集合
     */
    private List<DownloadRequest> buildRequestsFormCache(DownloadRequest request) {
        MLog.p("Download", "buildRequestsFormCache");
        FileChannel channel = null;
        List<DownloadRequest> requests = new ArrayList<DownloadRequest>();
        RandomAccessFile record = null;
        MappedByteBuffer buffer;
        try {
            // Reads the same record file that splitRequest writes and saveRangeFile updates.
            record = new RandomAccessFile(FileUtils.newFile(request.getSavePath(),
                    request.getCacheTempFileName()), "rws");
            channel = record.getChannel();
            // Maps room for RANGE_COUNTS_MAX pairs plus one more slot, so the zero end after the
            // last recorded pair falls inside the mapping.
            buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0,
                    DownloadConstants.EACH_TEMP_SIZE * (DownloadConstants.RANGE_COUNTS_MAX + 1));
            long start = buffer.getLong();
            long end = 0;
            // A zero end marks the end of the recorded pairs (every range ends past 0); the first
            // range's start stays 0 while nothing of it was written.
            while (buffer.getLong(buffer.position()) != 0) {
                // The bytes already written in a range equal its recorded start minus the previous
                // range's end, because splitRequest stored the two as equal. For example, range 1
                // with start 5242879 + 1000000 = 6242879 and a range 0 end of 5242879 gives
                // 1000000; for range 0 the previous end is 0.
                writedLength += start - end;
                end = buffer.getLong();
                // 根据开始结尾位置进行分段
                DownloadRequest rangeRequest = buildRangeRequest(request, start, end);
                requests.add(rangeRequest);
                start = buffer.getLong();
            }
        } catch (Exception e) {
            // On failure the ranges read so far are returned, and writedLength keeps what they
            // added.
            MLog.w("Download", "", e);
        } finally {
            IOUtils.close(channel, record);
        }
        return requests;
    }

    /**
     * 已完成范围计数加一
     */
    private synchronized void addCount() {
        // synchronized because several range callbacks can finish at once, and ++ on a volatile
        // field is not atomic.
        finishRangeCount++;
        MLog.p("Download", StringUtils.formatWithDefault("finishRangeCount = %d", finishRangeCount));
    }

}
