/*
 * Mutable description of one download: URL, headers, target folder and name, callback, threading
 * choice, a volatile status and a byte range. The header map also stores the task id, which
 * Network copies into the tag that cancel matches on. getKey hashes URL, save path and file name,
 * so the same target always yields the same key and cache-file name. clone gives each copy its own
 * header map.
 */
package com.huawei.hae.mcloud.bundle.base.download.model;

import com.huawei.hae.mcloud.bundle.base.download.DownloadCallback;
import com.huawei.hae.mcloud.bundle.base.download.DownloadConstants;
import com.huawei.hae.mcloud.bundle.base.util.FileUtils;
import com.huawei.hae.mcloud.bundle.base.util.MapUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载请求
 * 请求头默认带"Range: bytes=0-"，服务端支持范围请求时返回Content-Range，据此走多线程下载
 * 任务id保存在请求头"taskId"中
 *
 */
public class DownloadRequest implements Cloneable {

    private String url;
    private Map<String, String> header = new HashMap<String, String>();
    private String savePath;
    /** 为空时使用服务端返回的文件名 */
    private String fileName;
    private DownloadCallback callback;
    private boolean singleThread;
    /**
     * Volatile so a pause or cancel set from another thread becomes visible to the read loop in
     * DownloadTask.done, which checks isOnGoing after every read.
     */
    private volatile int statusCode = DownloadConstants.STATUS_DOWNLOADING;
    /** 范围请求的开始/结束位置 */
    private long start;
    private long end;

    public DownloadRequest() {
        // Every request starts with an open-ended range from byte 0. A caller map passed to
        // setHeader with the same "Range" key replaces it.
        header.put("Range", "bytes=0-");
    }

    public boolean isOnGoing() {
        return statusCode == DownloadConstants.STATUS_DOWNLOADING;
    }

    /**
     * 同一url、保存路径和文件名的下载共用的key：校验码的SP键，也是范围cache文件名
     */
    public String getKey() {
        // Null parts become the text "null" in the concatenation. For example, url "a", save path
        // "b" and no file name hash the string "a|b|null".
        return "download_" + FileUtils.md5(url + "|" + savePath + "|" + fileName);
    }

    /**
     * 记录各范围开始/结束位置的cache文件
     */
    public String getCacheTempFileName() {
        return getKey() + ".cfg";
    }

    @Override
    public DownloadRequest clone() {
        try {
            DownloadRequest request = (DownloadRequest) super.clone();
            // super.clone copies field references. Without this line the copies would share one
            // header map, and setTaskId on one would change both.
            request.header = new HashMap<String, String>(header);
            return request;
        } catch (CloneNotSupportedException e) {
            // Cannot occur because the class implements Cloneable. It is wrapped so clone declares
            // no checked exception.
            throw new IllegalStateException(e);
        }
    }

    public String getTaskId() {
        return MapUtils.getString(header, "taskId");
    }

    public void setTaskId(String taskId) {
        // Stored as a header so it travels with the request into Network.builder, which copies it
        // into the "tag" header.
        header.put("taskId", taskId);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    /**
     * 追加请求头
     */
    public void setHeader(Map<String, String> header) {
        if (null != header) {
            // Merges rather than replaces, so the default Range and any task id survive unless the
            // given map has the same keys. A null map is ignored.
            this.header.putAll(header);
        }
    }

    /**
     * 请求体：调用方不设置，为null(GET)
     */
    public Object getBody() {
        return null;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public DownloadCallback getCallback() {
        return callback;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public boolean isSingleThread() {
        return singleThread;
    }

    public void setSingleThread(boolean singleThread) {
        this.singleThread = singleThread;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
