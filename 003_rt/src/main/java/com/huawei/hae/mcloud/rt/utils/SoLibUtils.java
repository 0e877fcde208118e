package com.huawei.hae.mcloud.rt.utils;

import android.os.Build;

import com.huawei.hae.mcloud.bundle.log.LogTools;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * bundle中so库的安装.
 */
public class SoLibUtils {

    private static final String TAG = "SoLibUtils";

    /**
     * 把bundle中 lib/&lt;abi&gt;/*.so 解压到目标目录，abi取设备支持的ABI中bundle含有的第一个.
     */
    public static void installSoFile(String bundlePath, File targetDir) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(bundlePath);
            // Order matters: with SUPPORTED_ABIS [arm64-v8a, armeabi-v7a] and a bundle that only
            // has armeabi-v7a, the first pass extracts nothing and the second pass extracts
            // everything.
            for (String abi : Build.SUPPORTED_ABIS) {
                String prefix = "lib/" + abi + "/";
                boolean found = false;
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    // The ABI prefix is stripped, so "lib/arm64-v8a/libx.so" becomes
                    // targetDir/libx.so.
                    if (name.startsWith(prefix) && name.endsWith(".so")) {
                        FileUtils.extract(zipFile, entry, new File(targetDir, name.substring(prefix.length())));
                        found = true;
                    }
                }
                // The return comes only after the whole entry scan for one ABI, so libraries from
                // two ABIs are never mixed.
                if (found) {
                    return;
                }
            }
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "installSoFile from " + bundlePath + " failed", e);
        } finally {
            IOUtils.closeSilently(zipFile);
        }
    }
}
