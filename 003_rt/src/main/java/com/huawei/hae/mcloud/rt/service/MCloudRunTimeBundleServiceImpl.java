package com.huawei.hae.mcloud.rt.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.data.BaseBundle;
import com.huawei.hae.mcloud.rt.data.BundleSizeInfo;
import com.huawei.hae.mcloud.rt.data.BundleType;
import com.huawei.hae.mcloud.rt.helper.APKParserHelper;
import com.huawei.hae.mcloud.rt.helper.BundleHelper;
import com.huawei.hae.mcloud.rt.helper.BundleInstallHelper;
import com.huawei.hae.mcloud.rt.helper.BundleServiceFindHelper;
import com.huawei.hae.mcloud.rt.helper.BundleVersionCheckHelper;
import com.huawei.hae.mcloud.rt.manager.BundleDataManager;
import com.huawei.hae.mcloud.rt.mbus.access.BaseServiceProvider;
import com.huawei.hae.mcloud.rt.mbus.access.CallbackResults;
import com.huawei.hae.mcloud.rt.mbus.access.IMBusAccessCallback;
import com.huawei.hae.mcloud.rt.mbus.access.ParcelableContext;
import com.huawei.hae.mcloud.rt.mbus.mbusrouter.service.IBusRouterCallback;
import com.huawei.hae.mcloud.rt.utils.OnBundleSizeInfoListener;
import com.huawei.hae.mcloud.runtime.cookie.ICookieService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bundle信息管理服务的服务提供类.
 * 
 */
public class MCloudRunTimeBundleServiceImpl extends BaseServiceProvider implements MCloudRunTimeBundleService {
    private static final String TAG = MCloudRunTimeBundleServiceImpl.class.getSimpleName();

    /**
     * Runtime object that supplies the helpers, the data manager, the Android context, the global
     * data manager and the log tool used throughout.
     */
    private final MCloudRunTime mApplication;

    /**
     * Both helpers are fetched once from the runtime in the constructor and reused for every call.
     */
    private final BundleHelper mBundleHelper;

    private final BundleDataManager mBundleDataManager;

    /**
     * Volatile because the ServiceConnection callback writes it while connectCookieService polls
     * it from the calling thread; null means no cookie binder is currently held.
     */
    private volatile ICookieService mICookieService;

    /**
     * Latest connection handed to bindService; it is unbound before any new bind, so at most one
     * connection from this object stays bound.
     */
    private ServiceConnection mCookieServiceConnection;
    
    /**
     * 下载监听器
    */
    public static interface DownLoadListener {
        /**
         * Called on every download result with false, and with true only for the finishing result;
         * the listener registered by downloadProgressListener unregisters itself on true.
         */
        void onDownloadCompleted(boolean isDownloadFinish);
        /**
         * Called on every download result, before onDownloadCompleted, with the current and total
         * sizes.
         */
        void onProgressChanged(String bundleAlias, long currentFileSize, long totalFileSize);
    }
    
    /**
     * Listener per registration key of the form selfKey + "_" + alias; entries are added and
     * removed together with the same key in mBundleAliasMap.
     */
    private Map<String, DownLoadListener> mDownLoadListenerMap = new HashMap<String, DownLoadListener>();
    
    /**
     * Maps each registration key to the bundle alias it watches, so one alias can have many
     * listeners from different callers.
     */
    private Map<String, String> mBundleAliasMap = new HashMap<String, String>();


    /**
     * Depends on the runtime already exposing its BundleHelper and BundleDataManager, since both
     * are cached here and never refreshed.
     */
    public MCloudRunTimeBundleServiceImpl(MCloudRunTime application) {
        mApplication = application;
        mBundleHelper = mApplication.getBundleHelper();
        mBundleDataManager = mApplication.getBundleDataManager();
    }

    @Override
    public String[] listBundles() {
        return mBundleDataManager.listBundles();
    }

    @Override
    public String[] listBundlesForJS(IBinder callback, ParcelableContext mcContext) {
        // The callback and context are ignored; the caller gets the bundle list only as the return
        // value.
        return listBundles();
    }

    @Override
    public String downloadBundle(String bundleAlias, IBinder callback) {
        // Turns the raw binder into a callback proxy, so the helper reports progress straight to
        // the caller in its own positional format.
        return mBundleHelper.downloadBundle(bundleAlias, IMBusAccessCallback.Stub.asInterface(callback));
    }

    @Override
    public String downloadBundleByLogin(String bundleAlias, IBinder callback) {
        // Same as downloadBundle except that it passes true as the helper's extra flag.
        return mBundleHelper.downloadBundle(bundleAlias, true, IMBusAccessCallback.Stub.asInterface(callback));
    }

    /**
     * 单独为JS端接口提供接口的;需要额外处理callback.
     */
    @Override
    public String downloadBundleForJS(final String bundleAlias, final IBinder callback, ParcelableContext mcContext) {
        // Unlike downloadBundle, the caller's binder is wrapped so that results arrive as a keyed
        // map and registered progress listeners are notified too.
        return mBundleHelper.downloadBundle(bundleAlias, getDownloadBundleForJSCallback(bundleAlias, callback));
    }

    /**
     * 单独为JS端接口提供接口的;需要额外处理callback.
     */
    @Override
    public String downloadBundleByLoginForJS(final String bundleAlias, final IBinder callback, ParcelableContext mcContext) {
        return mBundleHelper.downloadBundle(bundleAlias, true, getDownloadBundleForJSCallback(bundleAlias, callback));
    }

    /**
     * 供提供给JS端用的回调.
     */
    private IMBusAccessCallback getDownloadBundleForJSCallback(final String bundleAlias, final IBinder callback) {
        // A new stub is created per download and captures the alias and the caller's binder, so
        // each download reports to its own caller.
        return new IMBusAccessCallback.Stub() {

            /**
             * 消息中使用{"resultCode": , "total": , "progress": , "key": "", "bundlePath": "",}这种格式给JS端传输通知.
             */
            @Override
            public void onResult(CallbackResults callbackResults) throws RemoteException {
                // The helper's results are read by position: [0] Long current size, [1] Long total
                // size, [2] String path, [3] Integer result code; a result of any other shape
                // makes the casts throw inside this callback, and the caller is then not notified.
                Object[] params = callbackResults.getResults();
                long currentFileSize = (Long) params[0];
                long totalFileSize = (Long) params[1];
                String downloadPath = (String) params[2];
                int resultCode = (Integer) params[3];
                Map<String, Object> resultMap = new HashMap<String, Object>();// 结果内容
                resultMap.put("key", bundleAlias);
                resultMap.put("progress", currentFileSize);
                resultMap.put("total", totalFileSize);
                resultMap.put("bundlePath", downloadPath);
                resultMap.put("resultCode", resultCode);
                
                if(mBundleAliasMap != null){
                	Set<String> set = new HashSet<String>(mBundleAliasMap.keySet()); // 下载完成的监听器会移除自己的key，故遍历副本
                	Iterator<String> iter = set.iterator();
                	while(iter.hasNext()){
                		String mapKey = iter.next();
                		String value = mBundleAliasMap.get(mapKey);
                		// Every registration whose watched alias equals this download's alias is
                		// notified; for example keys "a_mail" and "b_mail" registered for "mail"
                		// both receive each result.
                		if(value.equals(bundleAlias)){
                			DownLoadListener listener = mDownLoadListenerMap.get(mapKey);
                			if(listener != null){
                				listener.onProgressChanged(bundleAlias,currentFileSize,totalFileSize);
                				// Completion is reported only for result code 0 with both sizes
                				// equal to -1; for example (0, -1, -1) gives true and the listener
                				// removes itself, while (0, 500, 1000) gives false.
                				listener.onDownloadCompleted(resultCode == 0 && currentFileSize == -1 && totalFileSize == -1);
                			}
                		}
                	}
                }
                CallbackResults newCallbackResults = new CallbackResults(resultMap);// 新的回调结果
                // The caller is notified after the listeners; a RemoteException here propagates
                // out of onResult.
                IMBusAccessCallback.Stub.asInterface(callback).onResult(newCallbackResults);// 结果回调
            }
        };
    }

    @Override
    public boolean installBundle(String bundlePath) {
        // Installs without forcing.
        return installBundle(bundlePath, false);
    }

    @Override
    public boolean installBundle(String bundlePath, boolean forceInstall) {
    	 // Declared outside the try so that the finally block can clear the installing marks of
    	 // whatever bundle was created.
    	 BaseBundle baseBundle = null;
         try {
             // The file check only decides what is logged; a missing path does not stop the
             // install, and the outcome is left to getPackageInfo and createBundle.
             File file = new File(bundlePath);
             if (file.isFile()) {
                 LogTools.getInstance().d(TAG, "installBundle with apk: " + bundlePath + " size is: " + file.length());
             } else {
                 LogTools.getInstance().w(TAG, "installBundle with apk: " + bundlePath + " file is invalid with not a file or not existed");
             }
            PackageInfo packageInfo = mBundleHelper.getPackageInfo(bundlePath, true);
            //创建一个 Bundle对象
            baseBundle = mBundleDataManager.createBundle(packageInfo, bundlePath);
            // If no bundle can be created from the package info, the install fails and the finally
            // block has no aliases to clear.
            if (baseBundle == null) {
                return false;
            }
            // Each alias is marked as installing in the global data manager for the whole install;
            // the finally block removes the marks whether the install succeeds, fails or throws.
            for (String bundleAlias : baseBundle.getServicesAlias()) {
                mApplication.getGlobalDataManager().addInstallingBundleSet(bundleAlias);
            }
            // External bundles are installed asynchronously through the helper and waited for
            // here; any other type is installed directly and synchronously by BundleInstallHelper,
            // which receives forceInstall.
            if (baseBundle.getBundleType() == BundleType.EXTERNAL.getIndex()) {
                // completed tells the waiting loop to stop, and result holds the outcome set by
                // the callback thread.
                final AtomicBoolean installCompleted = new AtomicBoolean(), installResult = new AtomicBoolean();
                mBundleHelper.handleInstallExternalBundle(baseBundle.getServicesAlias(), new IBusRouterCallback.Stub() {

                    @Override
                    public void onFindServiceResult(String actionUrl, int error) throws RemoteException {
                        // Success means a non-null action URL; the error code is not examined.
                        installResult.set(actionUrl != null);
                        installCompleted.set(true);
                    }
                }, bundlePath);
                // Polls every 100 ms with no timeout, so the call returns only after the callback
                // fires; an interrupt is logged and polling goes on.
                while (!installCompleted.get()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        LogTools.getInstance().e(TAG, "installBundle have an exception:", e);
                    }
                }
                return installResult.get();
            } else {
                // This is a local bundle, install directly.
            	return BundleInstallHelper.installBundle(mApplication, baseBundle, packageInfo, true,forceInstall);
            }
         } finally {
             // Runs after both install paths and after exceptions, so no alias stays marked as
             // installing.
             if (baseBundle != null) {
                 for (String bundleAlias : baseBundle.getServicesAlias()) {
                     mApplication.getGlobalDataManager().removeInstallingBundleSet(bundleAlias);
                 }
             }
         }
    }

    @Override
    public boolean installBundleForJS(final String bundlePath, final IBinder callback, ParcelableContext mcContext) {
        return installBundle(bundlePath);
    }

    @Override
    public boolean uninstallBundle(String packageName) {
        // An unknown package name is logged and reported as false without contacting any helper.
        BaseBundle baseBundle = mBundleDataManager.getBundleByPackageName(packageName);
        if (baseBundle == null) {
            mApplication.getLogTool().w(
                TAG,
                "can't find package name with " + packageName
                    + " in runtime when uninstallBundle!");
            return false;
        }

        // External bundles are uninstalled through the helper and waited for with the same flag
        // polling as installBundle; other bundles uninstall themselves synchronously.
        if (baseBundle.getBundleType() == BundleType.EXTERNAL.getIndex()) {
            final AtomicBoolean uninstallCompleted = new AtomicBoolean(), uninstallResult = new AtomicBoolean();
            mBundleHelper.handleUnInstallExternalBundle(packageName, new IBusRouterCallback.Stub() {
                @Override
                public void onFindServiceResult(String actionUrl, int error) throws RemoteException {
                    // A non-null action URL counts as a successful uninstall; the error code is
                    // ignored.
                    uninstallResult.set(actionUrl != null);
                    uninstallCompleted.set(true);

                }
            });
            // Blocks the caller in 100 ms steps until the callback arrives, with no timeout.
            while (!uninstallCompleted.get()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    LogTools.getInstance().e(TAG, "uninstallBundle have an exception:", e);
                }
            }
            return uninstallResult.get();
        } else {
            // This is a local bundle, uninstall directly.
            return baseBundle.uninstallBundle();
        }
    }

    @Override
    public boolean uninstallBundleForJS(final String packageName, final IBinder callback, ParcelableContext mcContext) {
        return uninstallBundle(packageName);
    }

    @Override
    public Intent getBundleLaunchIntent(String packageName) {
        // Returns null for a package the runtime does not know; otherwise the bundle builds its
        // own launch intent.
        BaseBundle baseBundle = mBundleDataManager.getBundleByPackageName(packageName);
        if (baseBundle == null) {
            mApplication.getLogTool().w(
                TAG,
                "can't find package name with " + packageName
                    + " in runtime when getBundleLaunchIntent!");
            return null;
        }
        return baseBundle.getBundleLaunchIntent();
    }

    @Override
    public Intent getBundleLaunchIntentForJS(String packageName, IBinder callback, ParcelableContext mcContext) {
        return getBundleLaunchIntent(packageName);
    }

    @Override
    public boolean stopBundle(String packageName) {
        // Unknown packages give false; otherwise the bundle's own stop result is returned.
        BaseBundle baseBundle = mBundleDataManager.getBundleByPackageName(packageName);
        if (baseBundle == null) {
            mApplication.getLogTool().w(
                TAG,
                "can't find package name with " + packageName
                    + " in runtime when stopBundle!");
            return false;
        }
        return baseBundle.stopBundle();
    }

    @Override
    public boolean stopBundleForJS(String packageName, IBinder callback, ParcelableContext mcContext) {
        return stopBundle(packageName);
    }

    @Override
    public PackageInfo getPackageInfo(String packageName) {
        // Unknown packages give null before any parsing is attempted.
        BaseBundle baseBundle = mBundleDataManager.getBundleByPackageName(packageName);
        if (baseBundle == null) {
            mApplication.getLogTool().w(
                TAG,
                "can't find package name with " + packageName
                    + " in runtime when getPackageInfo!");
            return null;
        }
        // A bundle with no local path is resolved through the system PackageManager by package
        // name with its meta-data; a bundle with a local path is parsed from that archive by the
        // helper.
        if (baseBundle.getBundleLocalPath() == null) {
            try {
                return mApplication.getAndroidContext()
                    .getPackageManager()
                    .getPackageInfo(packageName,
                        PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                // A package that the system PackageManager does not know is logged and reported as
                // null.
                mApplication.getLogTool().w(TAG, "getPackageInfo have NameNotFoundException: ", e);
                return null;
            }
        } else {
            return mBundleHelper.getPackageInfo(baseBundle.getBundleLocalPath());
        }
    }

    @Override
    public int getBundleType(String packageName) {
        // Returns -1 for an unknown package, a value that callers can tell apart from the
        // BundleType indices.
        BaseBundle baseBundle = mBundleDataManager.getBundleByPackageName(packageName);
        if (baseBundle == null) {
            mApplication.getLogTool().w(
                TAG,
                "can't find package name with " + packageName
                    + " in runtime when getBundleType!");
            return -1;
        }
        return baseBundle.getBundleType();
    }

    @Override
    public int getBundleTypeForJS(String packageName, IBinder callback, ParcelableContext mcContext) {
        return getBundleType(packageName);
    }

    @Override
    public String getBundleLocalPath(String packageName) {
        BaseBundle baseBundle = mBundleDataManager.getBundleByPackageName(packageName);
        if (baseBundle == null) {
            mApplication.getLogTool().w(
                TAG,
                "can't find package name with " + packageName
                    + " in runtime when getBundleLocalPath!");
            return null;
        }
        return baseBundle.getBundleLocalPath();
    }

    @Override
    public String getBundleVersion(String packageName) {
        // An unknown package yields an empty string rather than null.
        BaseBundle baseBundle = mBundleDataManager.getBundleByPackageName(packageName);
        if (baseBundle == null) {
            mApplication.getLogTool().w(
                TAG,
                "can't find package name with " + packageName
                    + " in runtime when getBundleVersion!");
            return "";
        }
        return baseBundle.getBundleVersion();
    }

    @Override
    public String getBundleVersionName(String packageName) {
        // Same lookup as getBundleVersion but returns the version name; unknown packages also give
        // an empty string.
        BaseBundle baseBundle = mBundleDataManager.getBundleByPackageName(packageName);
        if (baseBundle == null) {
            mApplication.getLogTool().w(
                TAG,
                "can't find package name with " + packageName
                    + " in runtime when getBundleVersion!");
            return "";
        }
        return baseBundle.getBundleVersionName();
    }

    @Override
    public String[] getBundleServiceAlias(String packageName) {
        // Returns null for an unknown package, while a known bundle returns its own alias array.
        BaseBundle baseBundle = mBundleDataManager.getBundleByPackageName(packageName);
        if (baseBundle == null) {
            mApplication.getLogTool().w(
                TAG,
                "can't find package name with " + packageName
                    + " in runtime when getBundleServiceAlias!");
            return null;
        }
        return baseBundle.getServicesAlias();
    }

    @Override
    public String[] getBundleServiceAliasForJS(String packageName, IBinder callback, ParcelableContext mcContext) {
        return getBundleServiceAlias(packageName);
    }

    @Override
    public String getPackageNameByServiceAlias(String bundleAlias) {
        // Scans bundles in listBundles order and returns the first package whose aliases contain
        // the given alias; for example with packages p1 (aliases a, b) and p2 (alias b), "b" gives
        // p1.
        try {
            String[] packageNames = mBundleDataManager.listBundles();
            for (String packageName : packageNames) {
                BaseBundle baseBundle = mBundleDataManager.getBundleByPackageName(packageName);
                // Listed packages that no longer resolve to a bundle are skipped rather than
                // stopping the scan.
                if (baseBundle == null) {
                    continue;
                }
                String[] serviceAlias = baseBundle.getServicesAlias();
                for (String alias : serviceAlias) {
                    if (alias.equals(bundleAlias)) {
                        return packageName;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            mApplication.getLogTool().w(TAG, "getPackageNameByServiceAlias have an exception: ", e);
            return null;
        }
    }

    @Override
    public String getPackageNameByServiceAliasForJS(String bundleAlias, IBinder callback, ParcelableContext mcContext) {
        return getPackageNameByServiceAlias(bundleAlias);
    }

    @Override
    public long[] getBundleInfoSize(String packageName) {
        // Result layout is [cache, data, code] in bytes as reported by BundleSizeInfo; an unknown
        // package gets all zeros.
        final long[] sizeInfo = new long[3];
        BaseBundle baseBundle = mBundleDataManager.getBundleByPackageName(packageName);
        if (baseBundle == null) {
            sizeInfo[0] = 0;
            sizeInfo[1] = 0;
            sizeInfo[2] = 0;
            return sizeInfo;
        }
        final AtomicBoolean loadSizeInfoCompleted = new AtomicBoolean();
        // Size loading is asynchronous; the listener fills the shared array and sets the flag that
        // the loop below waits for.
        baseBundle.loadBundleSizeInfo(new OnBundleSizeInfoListener() {
            @Override
            public void onBundleSizeInfoReady(BundleSizeInfo info) {
                // A null info still ends the wait, and the array then keeps its default zeros.
                if (info != null) {
                    sizeInfo[0] = info.getCacheSize();
                    sizeInfo[1] = info.getDataSize();
                    sizeInfo[2] = info.getCodeSize();
                }
                loadSizeInfoCompleted.set(true);
            }
        });
        // Polls every 100 ms with no timeout until the size listener has fired.
        while (!loadSizeInfoCompleted.get()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                LogTools.getInstance().e(TAG, "getBundleInfoSize have an exception:", e);
            }
        }
        return sizeInfo;
    }

    @Override
    public void getBundleInfoSizeForJS(String packageName, IBinder callback, ParcelableContext mcContext) {
        // Computes the sizes synchronously by blocking first, then sends them to the caller as a
        // map with named keys.
        final long[] sizeInfo = getBundleInfoSize(packageName);
        Map<String, Long> sizeInfoMap = new HashMap<String, Long>();
        sizeInfoMap.put("cacheSize", sizeInfo[0]);
        sizeInfoMap.put("dataSize", sizeInfo[1]);
        sizeInfoMap.put("codeSize", sizeInfo[2]);
        CallbackResults results = new CallbackResults(sizeInfoMap);
        // With no callback the sizes are computed and then discarded; a delivery failure is only
        // logged.
        if (callback != null) {
            try {
                IMBusAccessCallback.Stub.asInterface(callback).onResult(results);
            } catch (RemoteException e) {
                mApplication.getLogTool().e(TAG, "loadBundleInfoSize have RemoteException: ", e);
            }
        }
    }

    @Override
    public boolean pauseOrCancelDownload(String bundleAlias, boolean pause) {
        // The pause flag is passed to the helper unchanged, and its result is returned as is.
        return mBundleHelper.pauseOrCancelDownload(bundleAlias, pause);
    }

    @Override
    public boolean pauseOrCancelDownloadForJS(String bundleAlias, boolean pause, IBinder callback,
        ParcelableContext mcContext) {
        return pauseOrCancelDownload(bundleAlias, pause);
    }

    @Override
    public PackageInfo getPackageInfoByPath(String bundlePath) {
        return mBundleHelper.getPackageInfo(bundlePath);
    }

    @Override
    public String[] getBundleAliasByPath(String bundlePath) {
        // Parses the archive only to get its package name, then returns the aliases of the
        // registered bundle with that name, so an unparsable archive or an unregistered package
        // gives null.
        PackageInfo packageInfo = mBundleHelper.getPackageInfo(bundlePath);
        if (packageInfo != null) {
            return getBundleServiceAlias(packageInfo.packageName);
        } else {
            return null;
        }
    }

    @Override
    public String[] getBundleAliasByPathForJS(String bundlePath, IBinder callback, ParcelableContext mcContext) {
        return getBundleAliasByPath(bundlePath);
    }

    @Override
    public int getBundleTypeByPackageInfo(PackageInfo packageInfo) {
        // Reads the type from the given package info's meta-data and does not look up a registered
        // bundle.
        return mBundleHelper.getBundleTypeFromMetaData(packageInfo);
    }

    @Override
    public String[] checkAllBundlesVersion() {
        return checkAllBundleVersionWithLogin(false);
    }

    @Override
    public String[] checkAllBundlesVersionByLogin() {
        return checkAllBundleVersionWithLogin(true);
    }

    private String[] checkAllBundleVersionWithLogin(boolean isLogin) {
        // A null package list gives an empty array, so the helper is never called.
        String[] packageNames = mApplication.getBundleDataManager().listBundles();
        if (packageNames == null) {
            return new String[0];
        }

        // We should check all bundles version in this app
        List<String> bundleAliasList = new ArrayList<String>();
        // Kept parallel to bundleAliasList: index i holds the version of the bundle that owns
        // alias i.
        List<String> bundleVersionList = new ArrayList<String>();
        for (String packageName : packageNames) {
            // Null entries and the host application's own package are never sent for version
            // checking.
            if (packageName == null
                    || packageName.equals(mApplication.getAndroidContext().getPackageName())) {
                continue;
            }
            BaseBundle baseBundle = mApplication.getBundleDataManager()
                .getBundleByPackageName(packageName);
            if (baseBundle == null) {
                continue;
            }
            String[] bundleAliasArray = baseBundle.getServicesAlias();
            // Bundles without aliases cannot be checked, because the check is keyed by alias.
            if (bundleAliasArray == null || bundleAliasArray.length == 0) {
                continue;
            }

            // One entry is added per selected alias, and each repeats the bundle's version; for
            // example a bundle with aliases a and b at version "12" adds [a, b] and ["12", "12"].
            for (int i=0; i< bundleAliasArray.length; i++) {
                // 如果是需要向全部APK检测，或者是指定要检测的APK，则将其加入到检测列表中
                if (BundleVersionCheckHelper.isCheckAllBundle()
                        || BundleVersionCheckHelper.isBundleNeedToCheckVersion(bundleAliasArray[i])) {
                    bundleAliasList.add(bundleAliasArray[i]);
                    bundleVersionList.add(baseBundle.getBundleVersion());
                }
            }
        }

        // Returns whatever the helper produces for the collected aliases;
        // checkBundleVersionWithLogin treats an empty result from the same helper as "no upgrade
        // needed".
        return BundleVersionCheckHelper.checkBundleVersion(mApplication,
            bundleAliasList.toArray(new String[0]), bundleVersionList.toArray(new String[0]), isLogin);
    }

    @Override
    public String[] checkAllBundlesVersionForJS(IBinder callback, ParcelableContext mcContext) {
        return checkAllBundleVersionWithLogin(false);
    }

    @Override
    public String[] checkAllBundlesVersionByLoginForJS(IBinder callback, ParcelableContext mcContext) {
        return checkAllBundleVersionWithLogin(true);
    }

    @Override
    public String getBundleDownloadedPath(String bundleAlias) {
        // A private preferences file maps each alias to the path of its downloaded archive.
        SharedPreferences sharedPreferences = mApplication.getAndroidContext().getSharedPreferences(
            "mcloud_downloaded_bundle_share_preferences", Context.MODE_PRIVATE);
        String downloadedPath = sharedPreferences.getString(bundleAlias, null);
        if (downloadedPath == null) {
            return null;
        }
        File file = new File(downloadedPath);
        // An entry whose file no longer exists is removed synchronously with commit, so later
        // lookups for that alias return null without touching the file system.
        if (!file.exists()) {
            sharedPreferences.edit().remove(bundleAlias).commit();
            return null;
        }
        return downloadedPath;
    }

    @Override
    public String getBundleDownloadedPathForJS(String bundleAlias, IBinder callback, ParcelableContext mcContext) {
        return getBundleDownloadedPath(bundleAlias);
    }

    @Override
    public void forceUpgradeBundle(final String bundleAlias, final IBinder callback) {
        // Unlike upgradeBundle, this call does not block: the result reaches the caller's binder
        // as a Boolean, true when an action URL was found.
        BundleServiceFindHelper.processActionURLFromWebServer(mApplication, bundleAlias, new IBusRouterCallback.Stub() {
            @Override
            public void onFindServiceResult(String actionUrl, int error) throws RemoteException {
                boolean result = actionUrl != null;
                CallbackResults results = new CallbackResults(result);
                try {
                    IMBusAccessCallback.Stub.asInterface(callback).onResult(results);
                } catch (RemoteException e) {
                    // A failure to deliver the result is only logged, since no caller is waiting
                    // on a return value.
                    mApplication.getLogTool().e(TAG, "forceUpgradeBundle have RemoteException: ", e);
                }
            }
        });
    }

    @Override
    public boolean upgradeBundle(final String bundleAlias) {
        // Upgrades without the login variant of the version check and server lookup.
        return upgradeBundleWithLogin(bundleAlias, false);
    }

    @Override
    public boolean upgradeBundleByLogin(String bundleAlias) {
        return upgradeBundleWithLogin(bundleAlias, true);
    }

    /**
     * Either reinstalls an already downloaded archive that is current, or asks the server path to
     * handle the alias, and in both cases returns only once the outcome is known.
     */
    private boolean upgradeBundleWithLogin(final String bundleAlias, final boolean isLogin) {
        final AtomicBoolean upgradeFinished = new AtomicBoolean(), upgradeResult = new AtomicBoolean();
        // The path of a previously downloaded archive, or null when none was recorded or its file
        // is gone.
        String bundlePath = getBundleDownloadedPath(bundleAlias);
        boolean latestVersion = true;
        if (bundlePath != null) {
            // The archive's versionCode is what gets compared; an unparsable archive is sent as
            // "-1".
            PackageInfo packageInfo = mApplication.getBundleHelper().getPackageInfo(bundlePath);
            String[] needUpgradeBundleAliasArray =
                BundleVersionCheckHelper.checkBundleVersion(mApplication, new String[] { bundleAlias },
                    new String[] { String.valueOf(packageInfo != null ? packageInfo.versionCode : -1) }, isLogin);
            // A non-empty result means even the downloaded archive needs upgrading; for example
            // archive versionCode 5 with the check returning ["mail"] sends "mail" to the server
            // path.
            if (needUpgradeBundleAliasArray != null && needUpgradeBundleAliasArray.length > 0) {
                // latest bundle existed, but it is not the latest version still, so we continue upgrade.
                latestVersion = false;
            }
        } else {
            // latest bundle not existed, we need upgrade.
            latestVersion = false;
        }

        // Reached only when an archive exists and the check returned null or an empty array; the
        // synchronous local install is used and the flag is set immediately.
        if (latestVersion) {
            // When Bundle have been latest version already, we only need install directly will be faster.
            upgradeResult.set(installBundle(bundlePath));
            upgradeFinished.set(true);
        } else {
            // With no downloaded archive, or an outdated one, the server lookup handles the alias,
            // and a non-null action URL counts as success.
            BundleServiceFindHelper.processActionURLFromWebServer(mApplication, bundleAlias,
                new IBusRouterCallback.Stub() {
                    @Override
                    public void onFindServiceResult(String actionUrl, int error) throws RemoteException {
                        upgradeResult.set(actionUrl != null);
                        upgradeFinished.set(true);
                    }
                }, isLogin);
        }
        
        // Returns at once after a local install; otherwise polls every 100 ms with no timeout
        // until the server callback arrives.
        while (!upgradeFinished.get()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                LogTools.getInstance().e(TAG, "upgradeBundle have an exception:", e);
            }
        }
        return upgradeResult.get();
    }

    @Override
    public boolean upgradeBundleForJS(final String bundleAlias, final IBinder callback, ParcelableContext mcContext) {
        // Same as upgradeBundle; the callback and context are not used.
        return upgradeBundleWithLogin(bundleAlias, false);
    }

    @Override
    public boolean upgradeBundleByLoginForJS(String bundleAlias, IBinder callback, ParcelableContext mcContext) {
        return upgradeBundleWithLogin(bundleAlias, true);
    }

    @Override
    public boolean checkBundleVersion(String packageName) {
        // Checks without the login variant of the version check.
        return checkBundleVersionWithLogin(packageName, false);
    }

    @Override
    public boolean checkBundleVersionByLogin(String packageName) {
        return checkBundleVersionWithLogin(packageName, true);
    }

    /**
     * 检测Bundle版本，验证是否需要升级版本。
     */
    private boolean checkBundleVersionWithLogin(String packageName, boolean isLogin) {
        listBundles();

        // An unknown package is reported as true, the same answer as "already the latest version".
        BaseBundle basebundle = mApplication.getBundleDataManager().getBundleByPackageName(packageName);
        if (basebundle == null) {
            mApplication.getLogTool().w(
                TAG,
                "can't find package name with " + packageName
                    + " in runtime when checking version!");
            return true;
        }
        String[] bundleAlias = basebundle.getServicesAlias();
        if (bundleAlias != null) {
            // Every alias is checked against the same bundle version; for example aliases [a, b]
            // at version "7" send ["7", "7"].
            String[] versionNames = new String[bundleAlias.length];
            for (int i = 0; i < bundleAlias.length; i++) {
                versionNames[i] = basebundle.getBundleVersion();
            }
            String[] needUpgradeBundleAliasArray = BundleVersionCheckHelper.checkBundleVersion(mApplication, bundleAlias, versionNames, isLogin);
            // True only when the helper reports no alias that needs upgrading.
            return needUpgradeBundleAliasArray.length == 0;
        }

        // A bundle whose alias array is null is also reported as up to date.
        return true;
    }

    @Override
    public boolean checkBundleVersionForJS(String packageName, IBinder callback, ParcelableContext mcContext) {
        return checkBundleVersionWithLogin(packageName, false);
    }

    @Override
    public boolean checkBundleVersionByLoginForJS(String packageName, IBinder callback, ParcelableContext mcContext) {
        return checkBundleVersionWithLogin(packageName, true);
    }

    @Override
    public Drawable getBundleIcon(String packageName) {
        try {
            // An unknown package leaves baseBundle null; the exception that follows is caught
            // below and turned into null.
            BaseBundle baseBundle = mBundleDataManager.getBundleByPackageName(packageName);
            PackageInfo packageInfo = getPackageInfo(packageName);
            int bundleType = baseBundle.getBundleType();
            // External bundles get their icon from the system PackageManager; other bundles load
            // resources from their local archive and resolve the icon resource id from the package
            // info.
            if (bundleType == BundleType.EXTERNAL.getIndex()) {
                return packageInfo.applicationInfo.loadIcon(mApplication.getAndroidContext()
                    .getPackageManager());
            } else {
                Resources resource =
                        APKParserHelper.loadInternalBundleResources(mApplication.getAndroidContext(), baseBundle.getBundleLocalPath());
                return resource.getDrawable(packageInfo.applicationInfo.icon);
            }
        } catch (Exception e) {
            // Any failure, whether lookup, parsing or a missing resource, is logged and gives
            // null.
            mApplication.getLogTool().e(TAG, "getBundleIcon have an exception:", e);
            return null;
        }

    }

    @Override
    public Drawable getBundleIconForJS(String packageName, IBinder callback, ParcelableContext mcContext) {
        return getBundleIcon(packageName);
    }

    @Override
    public String getBundleTitle(String packageName) {
        try {
            BaseBundle baseBundle = mBundleDataManager.getBundleByPackageName(packageName);
            PackageInfo packageInfo = getPackageInfo(packageName);
            int bundleType = baseBundle.getBundleType();
            // External bundles get their label from the system PackageManager; other bundles read
            // the label resource from their local archive's resources.
            if (bundleType == BundleType.EXTERNAL.getIndex()) {
                return String.valueOf(packageInfo.applicationInfo.loadLabel(mApplication.getAndroidContext()
                    .getPackageManager()));
            } else {
                Resources resource =
                        APKParserHelper.loadInternalBundleResources(mApplication.getAndroidContext(), baseBundle.getBundleLocalPath());
                return resource.getString(packageInfo.applicationInfo.labelRes);
            }
        } catch (Exception e) {
            mApplication.getLogTool().e(TAG, "getBundleIcon have an exception:", e);
            // On any failure the package name itself is returned, so callers always get a non-null
            // title.
            return packageName;
        }

    }

    @Override
    public String getBundleTitleForJS(String packageName, IBinder callback, ParcelableContext mcContext) {
        return getBundleTitle(packageName);
    }

    @Override
    public boolean deleteBundleAPKFile(String bundleAlias) {
        // Resolving the path through getBundleDownloadedPath also prunes a stale entry whose file
        // is already gone.
        String path = getBundleDownloadedPath(bundleAlias);
        if (path == null) {
            mApplication.getLogTool().w(TAG, "deleteBundleAPKFile with: " + bundleAlias + " path is empty");
            return false;
        }
        // Only the file is deleted; its preference entry stays until the next
        // getBundleDownloadedPath call for the alias finds the file missing and removes it.
        return new File(path).delete();
    }

    @Override
    public boolean deleteBundleAPKFileForJS(String bundleAlias, IBinder callback, ParcelableContext mcContext) {
        return deleteBundleAPKFile(bundleAlias);
    }
    
    @Override
	public void downloadProgressListener(final String selfKey,final String bundleAlias, final IBinder callback, ParcelableContext mcContext) {
    	
    	// For example selfKey "page1" with alias "mail" gives key "page1_mail"; registering the
    	// same pair again replaces the earlier listener.
    	final String bundleKey = selfKey + "_" +bundleAlias;
    	
    	mBundleAliasMap.put(bundleKey,bundleAlias);
    	
    	// One map is shared by every event of this listener, so each callback carries the latest
    	// progress fields plus the last completion flag, and keys accumulate across events.
    	final Map<String, Object> resultMap = new HashMap<String, Object>();// 结果内容;
    	DownLoadListener listener = new DownLoadListener(){

			@Override
			public void onDownloadCompleted(boolean isDownloadFinish) {
				resultMap.put("isDownloadFinish", isDownloadFinish);
				// On completion the registration removes itself from both maps; the notifying loop
				// iterates over a key copy, so this removal does not disturb it.
				if(isDownloadFinish){
					mBundleAliasMap.remove(bundleKey);
					mDownLoadListenerMap.remove(bundleKey);
				}
	            CallbackResults newCallbackResults = new CallbackResults(resultMap);// 新的回调结果
	            try {
					IMBusAccessCallback.Stub.asInterface(callback).onResult(newCallbackResults);
				} catch (RemoteException e) {
					// A delivery failure is printed and not rethrown, so the remaining listeners
					// and the caller's download callback are still notified.
					e.printStackTrace();
				}// 结果回调
			}

			@Override
			public void onProgressChanged(String bundleAlias,
					long currentFileSize, long totalFileSize) {
				// The alias argument here comes from the download callback, which only notifies
				// listeners watching that same alias.
				resultMap.put("bundleAlias",bundleAlias);
				resultMap.put("currentFileSize", currentFileSize);
				resultMap.put("totalFileSize", totalFileSize);
		        CallbackResults newCallbackResults = new CallbackResults(resultMap);// 新的回调结果
		        try {
					IMBusAccessCallback.Stub.asInterface(callback).onResult(newCallbackResults);
				} catch (RemoteException e) {
					e.printStackTrace();
				}// 结果回调
			}
    		
    	};
    	// From here on the listener is notified by any JS download of the watched alias that
    	// reports a result.
    	mDownLoadListenerMap.put(bundleKey,listener);
	}
    
    @Override
    public void downloadProgressListenerForJS(final String selfKey, final String bundleAlias, final IBinder callback,
    		ParcelableContext mcContext) {
    	downloadProgressListener(selfKey, bundleAlias, callback, mcContext);
    }
    
    
    
	@Override
	public void removeDownloadProgressListener(String selfKey,String bundleAlias,boolean clearAll) {
		String bundleKey = selfKey + "_" +bundleAlias;
		// clearAll drops every registration of every caller, whatever selfKey and alias are
		// passed.
		if(clearAll){
			mBundleAliasMap.clear();
			mDownLoadListenerMap.clear();
		}else{
			// A single registration is removed only when both maps hold its key, which keeps the
			// two maps in step.
			if(mBundleAliasMap.containsKey(bundleKey) && mDownLoadListenerMap.containsKey(bundleKey)){
				mBundleAliasMap.remove(bundleKey);
				mDownLoadListenerMap.remove(bundleKey);
			}
		}
	}
	
	@Override
	public void removeDownloadProgressListenerForJS(String selfKey, String bundleAlias, boolean clearAll,
			IBinder callback, ParcelableContext mcContext) {
		
		removeDownloadProgressListener(selfKey,bundleAlias,clearAll);
	}

	@Override
    public void saveSSOCookie(String url, String[] cookies) {
        try {
            // Binds first if no binder is held; if binding fails the binder stays null, and the
            // resulting exception is caught and logged like any other.
            connectCookieService();
            mICookieService.saveSSOCookie(url, cookies);

        } catch (Exception e) {
            LogTools.getInstance().e("ConfigBundle", "saveSSOCookie have an exception:", e);
        }

    }

    @Override
    public String getSSOCookie(String url) {
        try {
            connectCookieService();
            // An empty string is returned on any failure, including a failed bind.
            return mICookieService.getSSOCookie(url);
        } catch (Exception e) {
            LogTools.getInstance().e("ConfigBundle", "getSSOCookie have an exception:", e);
            return "";
        }

    }

    /**
     * 从bundle里获取SSO的cookies
     */
    @Override
    public List<String> getSSOCookieList(String url) {
        List<String> list = new ArrayList<String>();
        try {
            connectCookieService();
            // Multiple cookies are returned as one string joined by "##".
            String strCookies = mICookieService.getSSOCookies(url);
            if (!TextUtils.isEmpty(strCookies)) {
                // Splits on the two-character separator and drops empty pieces; for example
                // "a=1####b=2" becomes [a=1, b=2].
                String[] cookies = strCookies.split("\\##");
                if (cookies != null) {
                    for (int i = 0; i < cookies.length; i++) {
                        if(!TextUtils.isEmpty(cookies[i])){
                            list.add(cookies[i]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogTools.getInstance().e("ConfigBundle", "getSSOCookieList have an exception:", e);
        }
        return list;
    }

    /**
     * 删除所有cookies
     */
    @Override
    public void removeAllSSOCookie() {
        try {
            connectCookieService();
            // Delegates the removal to the cookie service; failures are only logged, so the caller
            // gets no signal.
            mICookieService.removeAllSSOCookie();
        } catch (Exception e) {
            LogTools.getInstance().e("ConfigBundle", "removeAllSSOCookie have an exception:", e);
        }
    }

    private void connectCookieService() {
        // Binding happens only while no binder is held; a disconnect sets it back to null, and the
        // next call then rebinds.
        if (mICookieService == null) {
            Intent it = new Intent();
            // Targets the CookieService class inside the package chosen by
            // getCookieServicePackageName.
            it.setClassName(getCookieServicePackageName(), CookieService.class.getName());
            // Any earlier connection is unbound before the new bind, so repeated reconnects do not
            // stack bindings.
            if (mCookieServiceConnection != null) {
                mApplication.getAndroidContext().unbindService(mCookieServiceConnection);
            }
            boolean bindRet = mApplication.getAndroidContext().bindService(it, mCookieServiceConnection = new ServiceConnection() {

                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Set on the connection callback thread; the volatile write is what ends the
                    // waiting loop below.
                    mICookieService = ICookieService.Stub.asInterface(service);
                }

                public void onServiceDisconnected(ComponentName name) {
                    mICookieService = null;
                }
            }, Context.BIND_AUTO_CREATE);
            // Waits in 50 ms steps only when bindService succeeded; there is no timeout, so the
            // call returns only once the service connects.
            while (bindRet && mICookieService == null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    LogTools.getInstance().e("ConfingBundle", "connectCookieService have an exception:", e);
                }
            }
        }
    }
    
    protected String getCookieServicePackageName() {
        ActivityManager am = (ActivityManager) mApplication.getAndroidContext().getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null, in which case the host package is used.
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list != null) {
          for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : list) {
            // Only a running process with the fixed cookie-service process name is considered.
            if (runningAppProcessInfo != null && "com.huawei.hae.mcloud.cookie.service".equals(runningAppProcessInfo.processName)) {
                String[] packages = mApplication.getAndroidContext().getPackageManager().getPackagesForUid(runningAppProcessInfo.uid);
              if (packages != null && packages.length > 0) {
                // The first package of that process's uid is used only if it is signed with the
                // same certificate as the host application.
                if (!TextUtils.isEmpty(packages[0]) && mApplication.getAndroidContext().getPackageManager().checkSignatures(
                        mApplication.getAndroidContext().getPackageName(), packages[0]) == PackageManager.SIGNATURE_MATCH) {
                  return packages[0];
                }
              }
            }
          }
        }
        // When no matching process is running, or its signature differs, the host's own package is
        // used for the cookie service.
        return mApplication.getAndroidContext().getPackageName();
    }
}
