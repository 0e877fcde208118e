/*
 * Plain holder for what the server reports about a file: status code, name, save folder, total
 * length as text, check code, task id, URL and error text. Every field has a getter and setter and
 * nothing is checked on set.
 */
package com.huawei.hae.mcloud.bundle.base.download.model;

/**
 * 服务端返回的文件信息
 *
 */
public class DownloadResponse {

    private int code;
    private String fileName;
    private String savePath;
    /** 文件总大小，服务端不支持范围请求时为空 */
    private String fileLength;
    private String checkCode;
    private String taskId;
    private String url;
    private String errorMessage;

    /**
     * 多线程下载时写入数据的临时文件，下载完成后重命名为fileName
     */
    public String getTmpFileName() {
        // Appends ".tmp" to fileName. For example, "a.zip" gives "a.zip.tmp", and a name not yet
        // set gives "null.tmp".
        return fileName + ".tmp";
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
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

    public String getFileLength() {
        return fileLength;
    }

    public void setFileLength(String fileLength) {
        this.fileLength = fileLength;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
