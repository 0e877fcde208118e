/*
 * Holds the shared constants for the logging bundle. They cover the date patterns for log lines
 * and file names, the file suffixes, the default folder name, the header and preference keys, the
 * storage thresholds, the upload error codes and the retention days.
 */
package com.huawei.hae.mcloud.bundle.log;

import java.io.File;

public class Constants {
    /**
     * 系统名
     */
    public static final String SYSTEM = "Log";

    public static final String UNIPORTAL = "uniportal";

    /**
     * tag
     */
    public static final String TAG = "log";
    /**
     * 时间戳格式
     */
    public static final String TIMESTAMP_PATTERN = "yyyyMMddHHmmss.SSS";
    /**
     * 日志行时间格式
     */
    public static final String LOG_PATTERN = "HHmmss.SSS";
    /**
     * 系统日志默认文件夹名称
     */
    public static final String DEFAULT_LOG_FILE_DIR_NAME = "HuaweiSystem" + File.separator + "Lark";
    /**
     * 用来判断是否为日志文件
     */
    public static final String LOG_BAK_FILE_SUFFIX_NAME = ".bak";
    /**
     * 文件名日期格式
     */
    public static final String FILE_NAME_DAY_PATTERN = "yyyyMMdd";
    /**
     * 系统日志文件名格式
     */
    public static final String SYSTEM_FILE_NAME_DAY_PATTERN = "yyyyMMdd HHmmss";
    /**
     * 文件后缀
     */
    public static final String LOG_FILE_SUFFIX_NAME = ".mlog";

    /**
     * These keys serve as label prefixes in the header lines that LogUtils.getFirstLineInfo
     * writes, giving lines such as appName: followed by the package name.
     */
    public static final String APP_NAME = "appName";
    public static final String APP_VERSION = "appVersion";
    /**
     * 保存用户名key
     */
    public static final String CACHE_USER_NAME = "user_name_";

    /**
     * 检测sdcard大小
     */
    public static final long MIN_BYTE = 5 * 1024 * 1024;
    /**
     * This is 50 MiB, or 52,428,800 bytes. LogTools queues a file write only while free external
     * space is strictly greater than this.
     */
    public static final long DEFAULT_SIZE = 50 * 1024 * 1024;

    //MCloud Log Upload
    public static final String ERROR_CODE_UPLOAD_FAILED = "MLD01";
    /**
     * This template has two %s slots, so formatting it takes two arguments, which appear joined by
     * a comma.
     */
    public static final String ERROR_CODE_UPLOAD_FAILED_MESSAGE = "%s,%s";
    public static final String ERROR_CODE_NO_UPLOAD_FILE = "MLD02";
    public static final String ERROR_CODE_PARAM_ERROR = "MLD03";
    public static final String ERROR_CODE_NO_NETWORK = "MLD04";
    public static final int LOGIN_CHECK_TIMEOUT = 10 * 60;

    /**
     * 日志文件保留时间
     */
    public static final int LOG_SAVE_DATE = 7;

    /**
     * 日志文件保留时间 sdcard
     */
    public static final int SDCARD_LOG_FILE_SAVE_DAYS = 7;

}
