/*
 * Holds mutable static switches and server paths for the runtime. Each URL getter appends a path
 * to the host taken from mHostUrl, or from MagManager.getHostUrl() when mHostUrl is null. The
 * fields are read on every call, so a change applies to the next URL built. Each folder getter
 * returns an absolute path under the app's files directory and creates the folder first if it is
 * absent.
 */
package com.huawei.hae.mcloud.rt.utils;

import android.content.Context;

import com.huawei.hae.mcloud.rt.manager.MagManager;

import java.io.File;

/**
 * 运行时的设置：bundle目录（应用files目录下）、服务器接口（网关地址加下面的路径）
 * 以及签名校验等开关.
 */
public class MCloudRunTimeFeature {

    /** 安装前校验bundle签名与宿主一致 */
    public static boolean mCheckBundleSignature = false;

    /** 每次启动都重新拷贝assets/bundles中的预置bundle */
    public static boolean mForceUseAssetBundle = false;

    /** 网关地址；为null时使用清单meta-data中的地址（{@link MagManager#getHostUrl()}） */
    public static String mHostUrl = null;

    /** bundle版本检查（免登录） */
    public static String mBundleVersionCheckPath = "/free/bundleVersionCheck";

    /** bundle版本检查（需登录） */
    public static String mBundleVersionCheckPathNoFree = "/bundleVersionCheck";

    /** bundle下载地址，后接 别名/0（免登录） */
    public static String mMethodInfoAliasPath = "/free/methodInfoAlias/";

    /** bundle下载地址，后接 别名/0（需登录） */
    public static String mMethodInfoAliasPathNoFree = "/methodInfoAlias/";

    /** 应用商店版本检查（需登录） */
    public static String mUnionStoreVersionCheckPathNoFree = "/unionStoreVersionCheck";

    /** 应用商店插件列表（需登录） */
    public static String mUnionStorePluginApiPathNoFree = "/unionStorePluginApi";

    /**
     * Plain concatenation with no separator added: host "H" and mBundleVersionCheckPath give
     * "H/free/bundleVersionCheck". The host should therefore not end in a slash.
     */
    private static String buildUrl(String path) {
        return (mHostUrl != null ? mHostUrl : MagManager.getHostUrl()) + path;
    }

    public static String getBundleVersionCheckUrl() {
        return buildUrl(mBundleVersionCheckPath);
    }

    public static String getBundleVersionCheckUrlNoFree() {
        return buildUrl(mBundleVersionCheckPathNoFree);
    }

    /**
     * The path ends in a slash, so callers append the alias and "/0" directly, as the field
     * comment describes.
     */
    public static String getMethodInfoAliasUrl() {
        return buildUrl(mMethodInfoAliasPath);
    }

    public static String getMethodInfoAliasUrlNoFree() {
        return buildUrl(mMethodInfoAliasPathNoFree);
    }

    public static String getUnionStoreVersionCheckUrlNoFree() {
        return buildUrl(mUnionStoreVersionCheckPathNoFree);
    }

    public static String getUnionStorePluginApiNoFree() {
        return buildUrl(mUnionStorePluginApiPathNoFree);
    }

    /**
     * Creating the folder on demand means callers need no setup step before writing into it. For
     * example, name "bundles" gives <filesDir>/bundles.
     */
    private static String getFolder(Context context, String name) {
        File folder = new File(context.getFilesDir(), name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /** 已安装的bundle */
    public static String getBundleFolder(Context context) {
        return getFolder(context, "bundles");
    }

    /** 待校验的bundle */
    public static String getBundleTempFolder(Context context) {
        return getFolder(context, "bundles_temp");
    }

    /** 下次启动时安装的bundle */
    public static String getBundleUpgradeFolder(Context context) {
        return getFolder(context, "bundles_upgrade");
    }

    /** 下载的bundle */
    public static String getBundleDownloadFolder(Context context) {
        return getFolder(context, "bundles_download");
    }

    /** bundle的so库，每个bundle一个子目录（包名） */
    public static String getBundleNativeLibFolder(Context context) {
        // IOUtils.getFilePathFromRuntime looks up the per-plugin subfolders of this folder.
        return getFolder(context, "bundles_lib");
    }
}
