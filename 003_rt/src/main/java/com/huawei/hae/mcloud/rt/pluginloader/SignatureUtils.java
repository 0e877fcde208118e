/*
 * Wraps the shared certificate reader so callers get either a Signature array or null and never
 * see its exceptions.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.content.pm.Signature;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.utils.Utils;

import java.io.File;

/**
 * 读取插件APK的签名证书
 */
public class SignatureUtils {
    private static final String TAG = "SignatureUtils";

    /**
     * 读取APK(JAR签名)的证书，转换为Signature数组；APK未签名或读取失败时返回null
     *
     * @param apkFile 插件文件
     * @return 签名
     */
    public static Signature[] collectCertificates(File apkFile) {
        try {
            // Every exception, including IO and certificate errors, is logged and turned into
            // null, so callers cannot tell a failure from an unsigned APK.
            return Utils.collectCertificates(apkFile);
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "collectCertificates have an exception:", e);
            return null;
        }
    }
}
