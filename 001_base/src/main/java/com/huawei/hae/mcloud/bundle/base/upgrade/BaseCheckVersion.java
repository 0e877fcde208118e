/*
 * Holds the inputs shared by app version checks, along with the common validation and failure
 * reporting that subclasses such as CheckAppVersion call.
 */
package com.huawei.hae.mcloud.bundle.base.upgrade;

import com.huawei.hae.mcloud.bundle.base.common.Callback;
import com.huawei.hae.mcloud.bundle.base.util.DateUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.util.List;
import java.util.Map;

/**
 * BaseCheckVersion
 *
 */
public class BaseCheckVersion {

    /**
     * Receives failures reported through failureCallback; subclasses also call its onSuccess.
     */
    public Callback callback;
    public String appName;
    public String appVersion;
    public String client;
    public String device;
    public String lang;
    /**
     * Store selector that subclass check methods write and buildRequest reads.
     */
    public int storeType;
    public List<Map<String, String>> pluginList;

    /**
     * 参数验证
     *
     */
    public boolean invalidArgument() {
        // A missing callback goes to StringUtils.illegalArgument, because failures cannot be
        // delivered without one.
        if (null == callback) {
            StringUtils.illegalArgument("The params of callback can not be null");
        }

        // Returns true once a failure with code 16001 has been reported, so callers only need to
        // return. appName is checked before appVersion, so only the first problem is reported.
        if (StringUtils.isEmpty(appName)) {
            failureCallback(callback, 16001, "The params of appName can not be null");
            return true;
        }

        if (StringUtils.isEmpty(appVersion)) {
            failureCallback(callback, 16001, "The params of appVersion can not be null");
            return true;
        }
        return false;
    }

    /**
     * failureCallback
     *
     */
    public static void failureCallback(Callback callback, int code, String msg) {
        MLog.p("Login", StringUtils.formatWithDefault("BaseCheckVersion:code = %d,message = %s", code, msg));
        // Logging runs before and after onFailure, so the end-time entry follows the callback's
        // own work.
        callback.onFailure(code, msg);
        MLog.p("Upgrade", "BaseCheckVersion endTime:" + DateUtils.getCurrentTime());
    }
}
