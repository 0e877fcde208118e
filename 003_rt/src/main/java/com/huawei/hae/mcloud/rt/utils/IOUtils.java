/*
 * Copies one stream into another, closes resources while ignoring close failures, and finds a
 * native library for a plugin inside the per-plugin library folder of the runtime package. That
 * lookup falls back to the original path or to null.
 */
package com.huawei.hae.mcloud.rt.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流与文件工具.
 */
public class IOUtils {

    /**
     * Reads in 8192-byte chunks until read returns -1 and writes only the len bytes each read
     * filled, so a short last chunk adds no stale bytes. Neither stream is closed here; callers
     * own both.
     */
    public static void dumpStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }

    /**
     * Accepts null and swallows IOException, so it can sit in finally blocks without hiding the
     * exception that is already propagating.
     */
    public static void closeSilently(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * 在runtime（包名rtPackageName）为插件安装的so库目录中查找与origFilePath同名的文件.
     *
     * @param keepOriginal 未找到时是否返回原路径
     * @return 找到的文件路径；未找到时为null（keepOriginal时为原路径）
     */
    public static String getFilePathFromRuntime(Context context, String rtPackageName, String origFilePath,
            String pluginName, boolean keepOriginal) {
        Context rtContext = context;
        // A null package name, or the caller's own package, reuses the given context, so no
        // package context is created.
        if (rtPackageName != null && !rtPackageName.equals(context.getPackageName())) {
            try {
                rtContext = context.createPackageContext(rtPackageName, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown runtime package leaves rtContext null, which skips the lookup and
                // goes straight to the fallback.
                rtContext = null;
            }
        }
        if (rtContext != null) {
            File folder = new File(MCloudRunTimeFeature.getBundleNativeLibFolder(rtContext), pluginName);
            // Only the file name of origFilePath is kept. For example, "/x/lib/libfoo.so" with
            // plugin "p" is looked up as <files>/bundles_lib/p/libfoo.so under the runtime's
            // context.
            File file = new File(folder, new File(origFilePath).getName());
            if (file.isFile()) {
                return file.getAbsolutePath();
            }
        }
        return keepOriginal ? origFilePath : null;
    }
}
