/*
 * Result object passed to a download callback on completion. DownloadTask fills the task id,
 * resolved file name, save folder and URL after a successful response.
 */
package com.huawei.hae.mcloud.bundle.base.download.model;

/**
 * 下载完成回调数据
 *
 */
public class DownloadInfo {

    private String taskId;
    private String fileName;
    private String savePath;
    private String url;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Only fileName and savePath have getters, so this string is the only way to read taskId
        // and url back out.
        return "DownloadInfo{taskId='" + taskId + "', fileName='" + fileName + "', savePath='" + savePath
                + "', url='" + url + "'}";
    }
}
