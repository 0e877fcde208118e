/*
 * Declares the bundle runtime operations as plain Java methods with no implementation here. They
 * cover listing, installing, uninstalling, stopping and launching bundles, downloading, version
 * checks and upgrades, size, icon and title queries, download progress listeners, and SSO cookie
 * access. Most operations come in pairs: a plain method and a ForJS method with the same leading
 * parameters followed by an IBinder callback and a ParcelableContext. Download, version checks and
 * upgrade also have ByLogin variants.
 */
package com.huawei.hae.mcloud.rt.service;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.IBinder;

import com.huawei.hae.mcloud.rt.mbus.access.ParcelableContext;

import java.util.List;

/**
 * 运行时的bundle管理服务（bundle列表、安装/卸载、下载、版本检查与升级、SSO cookie），
 * 以别名{@link #SERVICES_ALISA}注册为服务总线上的静态bundle。ForJS方法供JS端调用，结果另经callback返回.
 */
public interface MCloudRunTimeBundleService {

    /**
     * The alias keeps this spelling; changing the string changes the key the bundle is registered
     * under.
     */
    String SERVICES_ALISA = "MCloudRunTimeBundleService";

    String[] listBundles();

    String[] listBundlesForJS(IBinder callback, ParcelableContext mcContext);

    /**
     * Download methods take a bundle alias and an IBinder callback even in their plain form, most
     * bundle queries take a package name, and the ByPath methods take a file path.
     */
    String downloadBundle(String bundleAlias, IBinder callback);

    String downloadBundleByLogin(String bundleAlias, IBinder callback);

    String downloadBundleForJS(String bundleAlias, IBinder callback, ParcelableContext mcContext);

    String downloadBundleByLoginForJS(String bundleAlias, IBinder callback, ParcelableContext mcContext);

    boolean installBundle(String bundlePath);

    boolean installBundle(String bundlePath, boolean forceInstall);

    boolean installBundleForJS(String bundlePath, IBinder callback, ParcelableContext mcContext);

    boolean uninstallBundle(String packageName);

    boolean uninstallBundleForJS(String packageName, IBinder callback, ParcelableContext mcContext);

    Intent getBundleLaunchIntent(String packageName);

    Intent getBundleLaunchIntentForJS(String packageName, IBinder callback, ParcelableContext mcContext);

    boolean stopBundle(String packageName);

    boolean stopBundleForJS(String packageName, IBinder callback, ParcelableContext mcContext);

    PackageInfo getPackageInfo(String packageName);

    int getBundleType(String packageName);

    int getBundleTypeForJS(String packageName, IBinder callback, ParcelableContext mcContext);

    String getBundleLocalPath(String packageName);

    String getBundleVersion(String packageName);

    String getBundleVersionName(String packageName);

    String[] getBundleServiceAlias(String packageName);

    String[] getBundleServiceAliasForJS(String packageName, IBinder callback, ParcelableContext mcContext);

    String getPackageNameByServiceAlias(String bundleAlias);

    String getPackageNameByServiceAliasForJS(String bundleAlias, IBinder callback, ParcelableContext mcContext);

    long[] getBundleInfoSize(String packageName);

    /**
     * Unlike getBundleInfoSize, which returns a long array, this variant returns nothing, so its
     * result can arrive only through the callback.
     */
    void getBundleInfoSizeForJS(String packageName, IBinder callback, ParcelableContext mcContext);

    /**
     * One method covers both pausing and cancelling, and the pause flag selects which of the two
     * is requested.
     */
    boolean pauseOrCancelDownload(String bundleAlias, boolean pause);

    boolean pauseOrCancelDownloadForJS(String bundleAlias, boolean pause, IBinder callback, ParcelableContext mcContext);

    PackageInfo getPackageInfoByPath(String bundlePath);

    String[] getBundleAliasByPath(String bundlePath);

    String[] getBundleAliasByPathForJS(String bundlePath, IBinder callback, ParcelableContext mcContext);

    /**
     * Pairs with getPackageInfoByPath, so a PackageInfo read from a file path can be typed without
     * a package name.
     */
    int getBundleTypeByPackageInfo(PackageInfo packageInfo);

    String[] checkAllBundlesVersion();

    String[] checkAllBundlesVersionByLogin();

    String[] checkAllBundlesVersionForJS(IBinder callback, ParcelableContext mcContext);

    String[] checkAllBundlesVersionByLoginForJS(IBinder callback, ParcelableContext mcContext);

    String getBundleDownloadedPath(String bundleAlias);

    String getBundleDownloadedPathForJS(String bundleAlias, IBinder callback, ParcelableContext mcContext);

    /**
     * forceUpgradeBundle returns void, so its outcome is reported only through the callback,
     * whereas upgradeBundle returns a boolean.
     */
    void forceUpgradeBundle(String bundleAlias, IBinder callback);

    boolean upgradeBundle(String bundleAlias);

    boolean upgradeBundleByLogin(String bundleAlias);

    boolean upgradeBundleForJS(String bundleAlias, IBinder callback, ParcelableContext mcContext);

    boolean upgradeBundleByLoginForJS(String bundleAlias, IBinder callback, ParcelableContext mcContext);

    boolean checkBundleVersion(String packageName);

    boolean checkBundleVersionByLogin(String packageName);

    boolean checkBundleVersionForJS(String packageName, IBinder callback, ParcelableContext mcContext);

    boolean checkBundleVersionByLoginForJS(String packageName, IBinder callback, ParcelableContext mcContext);

    Drawable getBundleIcon(String packageName);

    Drawable getBundleIconForJS(String packageName, IBinder callback, ParcelableContext mcContext);

    String getBundleTitle(String packageName);

    String getBundleTitleForJS(String packageName, IBinder callback, ParcelableContext mcContext);

    boolean deleteBundleAPKFile(String bundleAlias);

    boolean deleteBundleAPKFileForJS(String bundleAlias, IBinder callback, ParcelableContext mcContext);

    /**
     * Listeners are keyed by selfKey and bundle alias, and the plain and ForJS variants have
     * identical signatures.
     */
    void downloadProgressListener(String selfKey, String bundleAlias, IBinder callback, ParcelableContext mcContext);

    void downloadProgressListenerForJS(String selfKey, String bundleAlias, IBinder callback, ParcelableContext mcContext);

    void removeDownloadProgressListener(String selfKey, String bundleAlias, boolean clearAll);

    void removeDownloadProgressListenerForJS(String selfKey, String bundleAlias, boolean clearAll, IBinder callback, ParcelableContext mcContext);

    void saveSSOCookie(String url, String[] cookies);

    String getSSOCookie(String url);

    /**
     * Besides the single cookie string from getSSOCookie, a list form is offered for the same url.
     */
    List<String> getSSOCookieList(String url);

    void removeAllSSOCookie();
}
