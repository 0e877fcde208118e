/*
 * Runtime helpers covering several tasks. Package name and version lookups log a failure and fall
 * back to -1 or null. A stream can be read fully into a UTF-8 string. The preset bundle in assets
 * that serves an alias is found by copying each bundle to the cache dir and parsing it. Signing
 * certificates of an archive are read and two sets compared. getPredefinedBundleName requires the
 * application context to be an MCloudRunTime.
 */
package com.huawei.hae.mcloud.rt.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.data.BaseBundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 运行时工具方法.
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * Looks up the caller's own package with flags 0, which is enough for the version fields.
     */
    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * 应用别名：应用名称.
     */
    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static int getAppVersionCode(Context context) {
        try {
            return getPackageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogTools.getInstance().e(TAG, "getAppVersionCode failed", e);
            // -1 marks a failed lookup; it is logged before being returned.
            return -1;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return getPackageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogTools.getInstance().e(TAG, "getVersionName failed", e);
            return null;
        }
    }

    /**
     * 读出流的全部内容（UTF-8）并关闭流；流为null或读取失败时为null.
     */
    public static String convertStreamToString(InputStream in) {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The whole stream is buffered in memory before decoding, so a multi-byte UTF-8
            // character split across read chunks is still decoded correctly.
            IOUtils.dumpStream(in, out);
            return out.toString("UTF-8");
        } catch (java.io.IOException e) {
            LogTools.getInstance().e(TAG, "convertStreamToString failed", e);
            return null;
        } finally {
            // The stream is closed on success too, so callers must not read from it afterwards.
            IOUtils.closeSilently(in);
        }
    }

    /**
     * 在assets/bundles的预置bundle中查找提供该服务别名的bundle文件名，没有时返回null.
     */
    public static String getPredefinedBundleName(Context context, String serviceAlias) {
        // This cast is outside the try, so an application of another type fails with
        // ClassCastException instead of returning null.
        MCloudRunTime runtime = (MCloudRunTime) context.getApplicationContext();
        try {
            // Lists the asset folder, not the installed bundles. A null listing returns null.
            String[] fileNames = context.getAssets().list("bundles");
            if (fileNames == null) {
                return null;
            }
            for (String fileName : fileNames) {
                // Each preset is copied into the cache dir under its asset name because
                // getPackageInfo takes a file path.
                File temp = new File(context.getCacheDir(), fileName);
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = context.getAssets().open("bundles" + File.separator + fileName);
                    out = new FileOutputStream(temp);
                    IOUtils.dumpStream(in, out);
                } finally {
                    IOUtils.closeSilently(in);
                    IOUtils.closeSilently(out);
                }
                PackageInfo info = runtime.getBundleHelper().getPackageInfo(temp.getAbsolutePath());
                // The parsed package info for the temp path is dropped from the helper's cache
                // before the file is deleted, so later lookups of that path do not see stale data.
                runtime.getBundleHelper().removePackageInfoCache(temp.getAbsolutePath());
                temp.delete();
                // createBundle may return null for a package it cannot use, and that preset is
                // skipped.
                BaseBundle bundle = runtime.getBundleDataManager().createBundle(info, null);
                // The alias must equal one of the bundle's service aliases exactly. The first
                // matching preset in listing order wins.
                if (bundle != null && Arrays.asList(bundle.getServicesAlias()).contains(serviceAlias)) {
                    return fileName;
                }
            }
        } catch (Exception e) {
            // Any exception, even one from a single bad preset, ends the whole search and returns
            // null.
            LogTools.getInstance().e(TAG, "getPredefinedBundleName failed", e);
        }
        return null;
    }

    /**
     * 读取apk/jar中各项的签名证书（以第一项有证书的项为准）.
     */
    public static Signature[] collectCertificates(File file) throws Exception {
        JarFile jarFile = new JarFile(file);
        try {
            byte[] buffer = new byte[8192];
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                // Directories and META-INF entries are skipped because they carry no certificates
                // of their own.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                InputStream in = jarFile.getInputStream(entry);
                try {
                    // JarFile verifies an entry only while it is read to the end, and
                    // getCertificates returns null before that, so the content is drained and
                    // discarded.
                    while (in.read(buffer) != -1) {
                        // 证书在读完该项后才可用
                    }
                } finally {
                    IOUtils.closeSilently(in);
                }
                Certificate[] certs = entry.getCertificates();
                // The first entry that has certificates decides the result. If no entry is signed,
                // null is returned.
                if (certs != null && certs.length > 0) {
                    Signature[] signatures = new Signature[certs.length];
                    for (int i = 0; i < certs.length; i++) {
                        signatures[i] = new Signature(certs[i].getEncoded());
                    }
                    return signatures;
                }
            }
            return null;
        } finally {
            // The jar is closed on every path, including when getEncoded throws.
            jarFile.close();
        }
    }

    /**
     * 两组签名相同（均非空且集合相等）.
     */
    public static boolean compareSignature(Signature[] s1, Signature[] s2) {
        // Null or empty arrays never match, so two unsigned files do not compare as equal.
        if (s1 == null || s2 == null || s1.length == 0 || s2.length == 0) {
            return false;
        }
        // Set comparison ignores order and duplicates: [A, B] matches [B, A], and [A] matches [A,
        // A].
        return new HashSet<Signature>(Arrays.asList(s1)).equals(new HashSet<Signature>(Arrays.asList(s2)));
    }
}
