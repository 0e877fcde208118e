package com.huawei.hae.mcloud.bundle.log;

/**
 * 类描述：类型,用于区分哪种log的写法.
 * <p>
 */
enum LogType {
    /**
     * Only one kind exists; formatMessage still checks it and passes other types' text through
     * raw.
     */
    SYSTEM;
}
