/*
 * Holds what the runtime knows about one bundle, along with the operations on it. buildBundle must
 * run before the getters return data; it copies the package and version fields from the
 * PackageInfo and reads the alias, provider and preload values from the manifest meta-data.
 * Subclasses supply the type and the mapping from a service alias to a bus URL;
 * buildLocalActionURL covers bundles loaded in this process. stopBundle, uninstallBundle and
 * loadBundleSizeInfo act on the bus cache, the runtime's bundle list and the files on disk.
 */
package com.huawei.hae.mcloud.rt.data;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.mbus.access.BundleInfoFactory;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.hae.mcloud.rt.pluginloader.ApkPluginManager;
import com.huawei.hae.mcloud.rt.utils.FileUtils;
import com.huawei.hae.mcloud.rt.utils.MCloudRunTimeFeature;
import com.huawei.hae.mcloud.rt.utils.OnBundleSizeInfoListener;

import java.io.File;

/**
 * 运行时缓存的一个bundle，由bundle文件的PackageInfo建立。bundle清单的meta-data：
 * <ul>
 * <li>com.huawei.hae.mcloud.BUNDLE_TYPE：类型（{@link BundleType}）</li>
 * <li>com.huawei.hae.mcloud.SERVICES_ALIAS：提供的服务别名，逗号分隔</li>
 * <li>com.huawei.hae.mcloud.SERVICE_PROVIDER：服务提供类（继承BaseServiceProvider）</li>
 * <li>com.huawei.hae.mcloud.PRELOAD：缓存后是否预加载</li>
 * </ul>
 */
public abstract class BaseBundle {

    public static final String META_SERVICES_ALIAS = "com.huawei.hae.mcloud.SERVICES_ALIAS";

    public static final String META_SERVICE_PROVIDER = "com.huawei.hae.mcloud.SERVICE_PROVIDER";

    public static final String META_PRELOAD = "com.huawei.hae.mcloud.PRELOAD";

    protected final MCloudRunTime mApplication;

    protected String mPackageName;

    /**
     * Starts as an empty array, never null, so stopBundle's loop works when the meta-data names no
     * aliases.
     */
    protected String[] mServicesAlias = new String[0];

    protected String mServiceProvider;

    /**
     * May be null; buildLocalActionURL and uninstallBundle both allow for that.
     */
    protected String mBundleLocalPath;

    protected int mVersionCode;

    protected String mVersionName;

    protected boolean mPreLoad;

    public BaseBundle(MCloudRunTime application) {
        mApplication = application;
    }

    public abstract int getBundleType();

    /**
     * 服务总线用来访问该bundle的位置（见{@link BundleInfoFactory}），无法提供服务时返回null.
     */
    public abstract String buildActionURL(String serviceAlias);

    public void buildBundle(PackageInfo packageInfo, String bundlePath) {
        mPackageName = packageInfo.packageName;
        mVersionCode = packageInfo.versionCode;
        mVersionName = packageInfo.versionName;
        mBundleLocalPath = bundlePath;
        // applicationInfo.metaData must be non-null here.
        Bundle metaData = packageInfo.applicationInfo.metaData;
        Object alias = metaData.get(META_SERVICES_ALIAS);
        if (alias != null && alias.toString().trim().length() > 0) {
            // Whitespace around commas is dropped, e.g. " a , b,c " becomes ["a", "b", "c"]; a
            // blank value keeps the empty array.
            mServicesAlias = alias.toString().trim().split("\\s*,\\s*");
        }
        mServiceProvider = metaData.getString(META_SERVICE_PROVIDER);
        // An absent PRELOAD entry gives false, and an absent provider leaves mServiceProvider
        // null.
        mPreLoad = metaData.getBoolean(META_PRELOAD, false);
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String[] getServicesAlias() {
        return mServicesAlias;
    }

    public String getBundleLocalPath() {
        return mBundleLocalPath;
    }

    public void setBundleLocalPath(String bundleLocalPath) {
        mBundleLocalPath = bundleLocalPath;
    }

    public String getBundleNativeLibPath() {
        // The bundle's own folder under the runtime's native-lib folder, named after the package.
        return MCloudRunTimeFeature.getBundleNativeLibFolder(mApplication.getAndroidContext()) + File.separator + mPackageName;
    }

    public String getBundleVersion() {
        // The version code as text, e.g. 12 gives "12"; the display name comes from
        // getBundleVersionName.
        return String.valueOf(mVersionCode);
    }

    public String getBundleVersionName() {
        return mVersionName;
    }

    public boolean isPreLoad() {
        return mPreLoad;
    }

    /**
     * 启动bundle界面的Intent，无界面的bundle返回null.
     */
    public Intent getBundleLaunchIntent() {
        return null;
    }

    /**
     * 本进程内运行的bundle（服务提供类从bundle文件加载）的位置.
     */
    protected String buildLocalActionURL(String serviceAlias) {
        // A local URL needs both a provider class and a bundle file.
        if (mServiceProvider == null || mBundleLocalPath == null) {
            return null;
        }
        return new Uri.Builder().scheme(BundleInfoFactory.SCHEME).authority(BundleInfoFactory.TYPE_LIB)
                .appendPath(serviceAlias)
                .appendQueryParameter("path", mBundleLocalPath)
                .appendQueryParameter("provider", mServiceProvider)
                .build().toString();
    }

    /**
     * 停止bundle：断开服务总线上的连接并清除缓存，卸载已加载的插件.
     */
    public boolean stopBundle() {
        // Every alias is disconnected and removed from the bus cache before the plugin itself is
        // stopped.
        for (String alias : mServicesAlias) {
            MBusAccess.getInstance().disConnectBundle(alias);
            MBusAccess.getInstance().removeBundleCache(alias);
        }
        ApkPluginManager.getInstance().stopBundleInternal(mPackageName, true);
        // Always returns true.
        return true;
    }

    /**
     * 卸载本地bundle：停止后从运行时移除并删除bundle文件和so库目录.
     */
    public boolean uninstallBundle() {
        // Stopped first, then removed from the runtime's list and the PackageInfo cache, and only
        // then are files deleted.
        stopBundle();
        mApplication.getBundleDataManager().removeBundle(mPackageName);
        mApplication.getBundleHelper().removePackageInfoCache(mBundleLocalPath);
        FileUtils.deleteFolder(getBundleNativeLibPath());
        // True when there is no path, the file is already gone, or it was deleted; false only when
        // the delete fails.
        return mBundleLocalPath == null || !new File(mBundleLocalPath).exists() || new File(mBundleLocalPath).delete();
    }

    /**
     * 计算bundle占用的空间：代码（bundle文件与so库）、数据（插件数据目录）、缓存（插件缓存目录），在后台线程回调.
     */
    public void loadBundleSizeInfo(final OnBundleSizeInfoListener listener) {
        // The listener is called on this new thread, not on the UI thread.
        new Thread() {
            @Override
            public void run() {
                long codeSize = FileUtils.getFileSize(mBundleLocalPath) + FileUtils.getFileSize(getBundleNativeLibPath());
                // getDir with mode 0 (private) returns the app's private "bundle_data" directory,
                // creating it if needed; each bundle gets a subfolder named after its package.
                File dataDir = new File(mApplication.getAndroidContext().getDir("bundle_data", 0), mPackageName);
                File cacheDir = new File(dataDir, "cache");
                long cacheSize = FileUtils.getFileSize(cacheDir.getAbsolutePath());
                // The cache folder sits inside the data folder, so it is subtracted; e.g. a 10 MB
                // data folder holding 3 MB of cache gives dataSize 7 MB.
                long dataSize = FileUtils.getFileSize(dataDir.getAbsolutePath()) - cacheSize;
                listener.onBundleSizeInfoReady(new BundleSizeInfo(cacheSize, dataSize, codeSize));
            }
        }.start();
    }
}
