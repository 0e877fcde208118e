package com.huawei.hae.mcloud.rt.pluginloader;

import android.content.pm.Signature;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.utils.IOUtils;

import java.io.File;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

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
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(apkFile);
            byte[] buffer = new byte[8192];
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                // 证书只有在条目被完整读取后才可获得
                InputStream is = jarFile.getInputStream(entry);
                try {
                    while (is.read(buffer, 0, buffer.length) != -1) {
                        // 读取整个条目以校验签名
                    }
                } finally {
                    IOUtils.closeSilently(is);
                }
                Certificate[] certs = entry.getCertificates();
                if (certs == null || certs.length == 0) {
                    LogTools.getInstance().e(TAG, "no certificates for entry " + entry.getName() + " in " + apkFile);
                    return null;
                }
                Signature[] signatures = new Signature[certs.length];
                for (int i = 0; i < certs.length; i++) {
                    signatures[i] = new Signature(certs[i].getEncoded());
                }
                return signatures;
            }
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "collectCertificates have an exception:", e);
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (Exception ignore) {
                }
            }
        }
        return null;
    }
}
