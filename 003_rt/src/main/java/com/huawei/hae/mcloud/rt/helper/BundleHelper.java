/*
 * Resolves, downloads and classifies runtime bundles, and passes install, uninstall and download
 * outcomes to bus callbacks. Package metadata comes from jar manifests or APK archives and is
 * cached per path. Downloads build a request URL and start it through the download proxy. Their
 * progress or completion becomes CallbackResults of current size, total size, path and code, and
 * finished files are renamed by their metadata. Install and uninstall launch a helper activity,
 * then wait through a one-shot observer on the bundle data manager for a two-element result led by
 * a BUNDLE_ACTION. It also parses .pjt project descriptors and schedules the upgrade dialog on the
 * main thread.
 */
package com.huawei.hae.mcloud.rt.helper;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.activity.DialogActivity;
import com.huawei.hae.mcloud.rt.activity.MCloudRunTimeDimmyActivity;
import com.huawei.hae.mcloud.rt.bundle.midl.DownloadBundle;
import com.huawei.hae.mcloud.rt.data.BaseBundle;
import com.huawei.hae.mcloud.rt.data.BundleType;
import com.huawei.hae.mcloud.rt.data.ExternalBundle;
import com.huawei.hae.mcloud.rt.data.InternalBundle;
import com.huawei.hae.mcloud.rt.data.JSBundle;
import com.huawei.hae.mcloud.rt.data.LibBundle;
import com.huawei.hae.mcloud.rt.manager.GlobalDataManager;
import com.huawei.hae.mcloud.rt.mbus.access.CallbackResults;
import com.huawei.hae.mcloud.rt.mbus.access.IMBusAccessCallback;
import com.huawei.hae.mcloud.rt.mbus.mbusrouter.service.IBusRouterCallback;
import com.huawei.hae.mcloud.rt.utils.FileUtils;
import com.huawei.hae.mcloud.rt.utils.IOUtils;
import com.huawei.hae.mcloud.rt.utils.MCloudRunTimeFeature;
import com.huawei.hae.mcloud.rt.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds one runtime instance and its PackageManager, both fixed at construction, so every lookup
 * made and bundle built here belongs to that runtime.
 */
public class BundleHelper {

    private static final String TAG = "runtime";

    private final MCloudRunTime mApplication;

    private final PackageManager mPackageManager;

    /**
     * Taken from the runtime once in the constructor; the static downloadBundle wait loop and the
     * static helpers use LogTools.getInstance() instead.
     */
    private LogTools mLogTool;

    /**
     * Maps an archive path to its parsed PackageInfo. Values may be null when parsing failed, and
     * removePackageInfoCache drops one path so the next lookup parses the file again.
     */
    private Map<String, PackageInfo> mPackageMap = Collections.synchronizedMap(new HashMap<String, PackageInfo>());

    /**
     * Bound to the main looper, so the upgrade dialog is shown on the UI thread whichever thread
     * queues message 101 through sendUpgradeBundleMessage.
     */
    private Handler mBundleActionHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    mApplication.getBundleDialogHelper().showUpgradeBundleDialog();
                    break;
            }
        }
    };

    /**
     * Reads the log tool and package manager from the runtime once, so the runtime must already
     * provide its log tool and Android context when this helper is built.
     */
    public BundleHelper(MCloudRunTime application) {
        mApplication = application;
        mLogTool = mApplication.getLogTool();
        mPackageManager = mApplication.getAndroidContext().getPackageManager();
    }

    public MCloudRunTime getApplication() {
        return mApplication;
    }

    public PackageManager getPackageManager() {
        return mPackageManager;
    }

    /**
     * Call after a bundle file at this path is replaced or removed, so a later cached lookup does
     * not return the old metadata.
     */
    public void removePackageInfoCache(String bundleLocalLocation) {
        mPackageMap.remove(bundleLocalLocation);
    }

    /**
     * Always parses the archive again instead of trusting the cache, and stores the fresh result
     * for later cached lookups.
     */
    public PackageInfo getPackageInfo(String uri) {
        return getPackageInfo(uri, false);
    }

    /**
     * Synchronized, so only one thread at a time unpacks into a jarTemp folder. A cached entry is
     * returned only when useCache is true and the entry is non-null. Otherwise the file is parsed
     * according to its extension, and the result, even null, is stored under the path.
     */
    public synchronized PackageInfo getPackageInfo(String uri, boolean useCache) {
        if (null == uri) {
            return null;
        }
        PackageInfo packageInfo = mPackageMap.get(uri);
        if (null != packageInfo && useCache) {
            return packageInfo;
        }
        String suffix = null;
        // The extension is the text after the last dot, and pos > 0 skips a leading dot. For
        // example, "/a/b.jar" gives "jar", while a path without a dot leaves suffix null and falls
        // through to the APK parser.
        int pos = uri.lastIndexOf(".");
        if (pos > 0) {
            suffix = uri.substring(pos + 1);
        }
        if ("jar".equals(suffix)) {
            // Only AndroidManifest.xml is extracted into a jarTemp folder next to the jar, and the
            // finally block deletes that folder either way. If parsing throws, packageInfo keeps
            // the value read from the cache at the start (null when none), and that value is
            // stored again.
            String targetFolder = new File(uri).getParent() + File.separator + "jarTemp";
            String unzippedXmlPath = FileUtils.unzipFile(uri, "AndroidManifest.xml", targetFolder);
            try {
                packageInfo = APKParserHelper.parseAndroidManifestXML(unzippedXmlPath);
            } catch (Exception e) {
                mApplication.getLogTool().e(TAG, "parseAndroidManifestXML have an exception:", e);
            } finally {
                FileUtils.deleteFolder(targetFolder);
            }
            mPackageMap.put(uri, packageInfo);
            return packageInfo;
        } else if ("zip".equals(suffix)) {
            return null;
        }
        // Any other extension, or none, is read as an APK archive. GET_META_DATA is requested so
        // that getBundleTypeFromMetaData can later read applicationInfo.metaData.
        packageInfo = mPackageManager.getPackageArchiveInfo(uri, PackageManager.GET_META_DATA);
        mPackageMap.put(uri, packageInfo);
        return packageInfo;
    }

    /**
     * The observer is registered before the activity starts, so an update raised by the activity
     * reaches it. It removes itself after the first update it receives, so each request handles
     * only one data-manager notification.
     */
    public void handleInstallExternalBundle(final String[] serviceAlias, final IBusRouterCallback callback,
                                            String uri) {
        mApplication.getBundleDataManager().addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                handleInstallExternalBundleResult(data, serviceAlias, callback);
                mApplication.getBundleDataManager().removeObserver(this);
            }
        });
        // The helper activity receives the archive path in the bundle_path extra.
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is
        // not itself an activity.
        Intent intent = new Intent(mApplication.getAndroidContext(), MCloudRunTimeDimmyActivity.class);
        intent.putExtra("bundle_path", uri);
        // The callback is also kept in the public field, and each install or uninstall request
        // overwrites it.
        mIBusRouterCallback = callback;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mApplication.getAndroidContext().startActivity(intent);
    }

    /**
     * Holds the router callback of the most recent install or uninstall request; earlier ones are
     * replaced.
     */
    public IBusRouterCallback mIBusRouterCallback;

    /**
     * Follows the same observer-then-activity order as install, but passes the packageName extra
     * and expects a DELETE action in the result.
     */
    public void handleUnInstallExternalBundle(final String pkgName, final IBusRouterCallback callback) {
        mApplication.getBundleDataManager().addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                handleUnInstallExternalBundleResult(data, callback);
                mApplication.getBundleDataManager().removeObserver(this);
            }
        });
        Intent intent = new Intent(mApplication.getAndroidContext(), MCloudRunTimeDimmyActivity.class);
        intent.putExtra("packageName", pkgName);
        mIBusRouterCallback = callback;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mApplication.getAndroidContext().startActivity(intent);
    }

    /**
     * Delegates with isLogin false, which selects the non-login base URL and version check.
     */
    public String downloadBundle(String servicesAlias, IMBusAccessCallback callback) {
        return  downloadBundle(servicesAlias, false, callback);
    }

    /**
     * Asks the version check about this one alias, passing "-1" as its version. It returns the
     * first URL only when that URL is non-empty; a null array, an empty array or a blank first
     * entry all give null.
     */
    private String getBundleDownloadUrl(GlobalDataManager dataManager, String serviceAlias, boolean isLogin) {
        String[] downloadUrls = BundleVersionCheckHelper.checkBundleVersion(getApplication(), new String[] { serviceAlias }, new String[] { "-1" }, isLogin, true);
        if (null != downloadUrls && downloadUrls.length != 0 && !TextUtils.isEmpty(downloadUrls[0])) {
            return downloadUrls[0];
        }
        return null;
    }

    /**
     * Polls every 100 ms while the alias is still in the installing set, blocking whichever thread
     * calls it; an interrupt is logged and the polling continues. The result is the download id,
     * or "" whenever the request fails before it is started.
     */
    public String downloadBundle(String serviceAlias, boolean isLogin, IMBusAccessCallback callback) {
        GlobalDataManager dataManager = mApplication.getGlobalDataManager();
        while (dataManager.containsInstallingBundleSet(serviceAlias)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                LogTools.getInstance().e(TAG, "downloadBundle have an exception:", e);
            }
        }
        // Downloading any alias that is already flagged as upgraded clears the whole upgraded set,
        // not only this alias.
        if (dataManager.containsUpgradedBundleSet(serviceAlias)) {
            // 取消已经提示的升级通知
            NotificationManager notificationManager = (NotificationManager) mApplication.getAndroidContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1000);
            // 清空已提示的升级集合
            dataManager.clearUpgradedBundleSet();
        }
        // Each early failure below reports sizes -1, a null path and code 1, then returns ""
        // instead of a download id.
        String bundleDownloadUrl = getBundleDownloadUrl(dataManager, serviceAlias, isLogin);
        if (TextUtils.isEmpty(bundleDownloadUrl)) {
            // 包下载地址不可用
            callDownloadResult(-1, -1, null, 1, callback);
            return "";
        }

        // The fallback URL is a base plus alias plus "/0", with the base chosen by isLogin. If
        // that base is not configured, the download fails with code 1 even when the version check
        // returned a full URL.
        StringBuffer url = new StringBuffer();
        if (!isLogin) {
            if (MCloudRunTimeFeature.getMethodInfoAliasUrl() == null) {
                callDownloadResult(-1, -1, null, 1,
                        callback);
                return "";
            } else {
                url.append(MCloudRunTimeFeature.getMethodInfoAliasUrl());
            }
        } else {
            if (MCloudRunTimeFeature.getMethodInfoAliasUrlNoFree() == null) {
                callDownloadResult(-1, -1, null, 1,
                        callback);
                return "";
            } else {
                url.append(MCloudRunTimeFeature.getMethodInfoAliasUrlNoFree());
            }
        }
        url.append(serviceAlias);
        url.append("/");
        url.append("0");

        // 非宿主包时追加应用别名和版本号参数
        boolean append = false;
        // A bundle whose package name equals the host package gets no query. An unknown alias, a
        // null package name or another package produces
        // ".../alias/0?appAlias=<name>&appVersionCode=<code>".
        BaseBundle baseBundle = mApplication.getBundleDataManager().getBundleByBundleAlias(serviceAlias);
        if (baseBundle != null) {
            String packageName = baseBundle.getPackageName();
            append = packageName == null || !packageName.equals(mApplication.getAndroidContext().getPackageName());
        } else {
            append = true;
        }
        if (append) {
            url.append("?");
            url.append("appAlias");
            url.append("=");
            url.append(Utils.getAppName(mApplication.getAndroidContext()));
            url.append("&");
            url.append("appVersionCode");
            url.append("=");
            url.append(Utils.getAppVersionCode(mApplication.getAndroidContext()));
        }
        String urlParam = url.toString();

        String downloadFolder = MCloudRunTimeFeature.getBundleDownloadFolder(mApplication.getAndroidContext());

        // The version-check URL is used as-is only when it starts with "http". Otherwise the URL
        // built above is sent, and the check result mattered only by being non-empty.
        return downloadBundle(serviceAlias, bundleDownloadUrl.startsWith("http") ? bundleDownloadUrl : urlParam, downloadFolder, callback, isLogin);
    }

    /**
     * Returns the id from multiDownloadFile, or "" when getting the proxy or starting the download
     * throws. Progress and completion arrive later through the stub built here.
     */
    private String downloadBundle(final String serviceAlias, String urlParam, String downloadFolder,
                                  final IMBusAccessCallback callback, boolean isLogin) {
        try {
            // Accepts two result shapes. One is a map holding result and code entries; the other
            // is a positional array of code, current size, total size and path.
            IMBusAccessCallback.Stub downloadBusAccessCallback = new IMBusAccessCallback.Stub() {
                @Override
                public void onResult(CallbackResults callResults) throws RemoteException {
                    Object[] results = callResults.getResults();
                    if (null == results || results.length == 0) {
                        callDownloadResult(-1, -1, null, 1, callback);
                        return;
                    }
                    try {
                        long currentFileSize = -1;
                        long fileSize = -1;
                        String savePath = null;
                        // MDD05 is only the starting value, so a map without a code entry ends up
                        // in the failure branch below.
                        String retCode = "MDD05";
                        boolean newDownloadBundle = false;
                        if (results[0] instanceof Map) {
                            // 下载接口
                            newDownloadBundle = true;
                            Map responseMap = (Map) results[0];
                            if (responseMap.containsKey("result")) {
                                Map<String, Object> result = (Map<String, Object>) responseMap.get("result");
                                if (result.containsKey("currentFileSize")) {
                                    // These casts expect Long sizes and a String path. Any other
                                    // type throws, and the catch below reports that as code 1 with
                                    // sizes -1.
                                    currentFileSize = (Long) result.get("currentFileSize");
                                }
                                if (result.containsKey("fileSize")) {
                                    fileSize = (Long) result.get("fileSize");
                                }
                                if (result.containsKey("savePath")) {
                                    savePath = (String) result.get("savePath");
                                }
                            }
                            if (responseMap.containsKey("code")) {
                                retCode = (String) responseMap.get("code");
                            }
                        } else {
                            // The positional shape needs an Integer code at index 0 and entries at
                            // indexes 1 to 3. A shorter array or other types throw and are
                            // reported as code 1.
                            retCode = String.valueOf((Integer) results[0]);
                            currentFileSize = (Long) results[1];
                            fileSize = (Long) results[2];
                            savePath = (String) results[3];
                        }

                        if (newDownloadBundle) {
                            // For the map shape, MDD00 forwards progress with a null path and code
                            // 0, MDD01 finishes the download, and any other code fails with code
                            // 1.
                            if ("MDD00".equals(retCode)) {
                                callDownloadResult(currentFileSize, fileSize, null, 0, callback);
                                return;
                            } else if ("MDD01".equals(retCode)) {
                                handleDownloadResult(serviceAlias, savePath, callback);
                                return;
                            } else {
                                mLogTool.e(TAG, "download fail: " + serviceAlias);
                                callDownloadResult(-1, -1, null, 1, callback);
                                return;
                            }
                        }

                        // In the positional shape, two known sizes mean a progress report carrying
                        // the service code unchanged. For example, (0, 512L, 2048L, p) calls back
                        // (512, 2048, null, 0).
                        if (currentFileSize != -1 && fileSize != -1) {
                            callDownloadResult(currentFileSize, fileSize, null, Integer.valueOf(retCode), callback);
                            return;
                        }
                        // When either size is -1, code 0 means the file is complete, and any other
                        // code is passed back as the failure code.
                        if (Integer.valueOf(retCode) == 0) {
                            handleDownloadResult(serviceAlias, savePath, callback);
                        } else {
                            mLogTool.e(TAG, "download fail: " + serviceAlias);
                            callDownloadResult(currentFileSize, fileSize, null, Integer.valueOf(retCode), callback);
                        }
                    } catch (Exception e) {
                        mLogTool.e(TAG, "download have an exception: ", e);
                        callDownloadResult(-1, -1, null, 1, callback);
                        return;
                    }
                }
            };
            DownloadBundle downloadBundle = DownloadBundle.Proxy.asInterface();
            return downloadBundle.multiDownloadFile(mApplication.getAndroidContext(), urlParam, isLogin, downloadFolder,
                    1, 0, null, null, downloadBusAccessCallback);
        } catch (Exception e) {
            mLogTool.e(TAG, "download have an exception: ", e);
            callDownloadResult(-1, -1, null, 1, callback);
        }
        return "";
    }

    /**
     * Normalises the downloaded file name, then always records and reports whatever path results.
     * For example, an unreadable /d/mcloud_x.zip is renamed to /d/mcloud_x.jar so that
     * getPackageInfo parses its manifest. A package without a valid bundle type is renamed to
     * <packageName>.apk.
     */
    @SuppressLint("NewApi")
    private void handleDownloadResult(String serviceAlias, String savePath, IMBusAccessCallback callback) {
        try {
            // savePath needs a '/' and a '.' in its file name. Otherwise substring throws, the
            // catch logs it, and the finally block still records and reports the unchanged path.
            int pos = savePath.lastIndexOf("/");
            String basePath = savePath.substring(0, pos);
            String bundleFileName = savePath.substring(pos + 1, savePath.length());
            String filePureName = bundleFileName.substring(0, bundleFileName.lastIndexOf("."));

            if (filePureName.startsWith("mcloud_")) {
                PackageInfo pinfo = getPackageInfo(savePath);
                if (pinfo == null) {
                    // lib
                    File f = new File(savePath);
                    String newPath = basePath + File.separator + filePureName + ".jar";
                    // A failed rename keeps the original path, and every later step uses whichever
                    // path is current.
                    if (f.renameTo(new File(newPath))) {
                        savePath = newPath;
                    }
                }
            }
            // Parsed again after a possible rename, so the renamed .jar now goes through the
            // manifest branch of getPackageInfo.
            PackageInfo pinfo = getPackageInfo(savePath);
            if (pinfo != null) {
                int bundleType = getBundleTypeFromMetaData(pinfo);
                // A negative type, as returned when the meta-data is missing or unusable, renames
                // the file to <packageName>.apk in the same folder.
                if (bundleType < 0) {
                    String newPath = basePath + File.separator + pinfo.packageName + ".apk";
                    File f = new File(savePath);
                    if (f.renameTo(new File(newPath))) {
                        savePath = newPath;
                    }
                }
            }
        } catch (Exception e) {
            mLogTool.e(TAG, "handleDownloadResult have Exception: ", e);
        } finally {
            // 下载成功后，放入到已下载的bundle集合中。
            SharedPreferences spf = mApplication.getAndroidContext().getSharedPreferences("mcloud_downloaded_bundle_share_preferences", Context.MODE_PRIVATE);
            // Keyed by service alias, so a new download of the same alias overwrites the stored
            // path. commit writes synchronously before the success callback fires.
            SharedPreferences.Editor editor = spf.edit();
            editor.putString(serviceAlias, savePath);
            editor.commit();

            // Success is reported with sizes -1, which downloadUpgradedBundles reads as a final
            // result rather than progress.
            callDownloadResult(-1, -1, savePath, 0, callback);
        }
    }

    /**
     * Returns true once the proxy call returns without throwing, and false only when getting the
     * proxy or the call throws. Pausing passes a null extra, while cancelling addresses the task
     * by id alone.
     */
    public boolean pauseOrCancelDownload(String downloadId, boolean isPause) {
        try {
            DownloadBundle downloadBundle = DownloadBundle.Proxy.asInterface();
            if (isPause) {
                downloadBundle.pauseMultiDownloadFile(downloadId, null);
            } else {
                downloadBundle.cancelTask(downloadId);
            }
            return true;
        } catch (Exception e) {
            mLogTool.e(TAG, "pauseOrCancelDownload have Exception: ", e);
            return false;
        }
    }

    /**
     * An Integer value is used directly. A String is parsed as a number and, if that fails, looked
     * up with BundleType.getIndexByName. A missing entry, a null or empty value, or any exception
     * (such as null meta-data) gives -1. For example, "3" gives 3.
     */
    @SuppressLint("NewApi")
    public int getBundleTypeFromMetaData(PackageInfo pinfo) {
        int bundleType = -1;
        try {
            Object bundleTypeValue = pinfo.applicationInfo.metaData.get("com.huawei.hae.mcloud.BUNDLE_TYPE");
            if (null == bundleTypeValue) {
                return -1;
            }
            if (bundleTypeValue instanceof Integer) {
                bundleType = pinfo.applicationInfo.metaData.getInt("com.huawei.hae.mcloud.BUNDLE_TYPE", -1);
            } else {
                String type = pinfo.applicationInfo.metaData.getString("com.huawei.hae.mcloud.BUNDLE_TYPE", "");
                if (!TextUtils.isEmpty(type)) {
                    try {
                        bundleType = Integer.valueOf(type);
                    } catch (Exception e) {
                        bundleType = BundleType.getIndexByName(type);
                    }
                }
            }
        } catch (Exception e) {
            mLogTool.w(TAG, "getBundleTypeFromMetaData have an exception: " + e);
        }
        return bundleType;
    }

    /**
     * Maps a BundleType index to its concrete bundle class. Any other value, including the -1 from
     * getBundleTypeFromMetaData, returns null.
     */
    public BaseBundle buildBundleFromType(int type) {
        BaseBundle bundle = null;
        if (BundleType.EXTERNAL.getIndex() == type) {
            bundle = new ExternalBundle(mApplication);
        } else if (BundleType.INTERNAL.getIndex() == type) {
            bundle = new InternalBundle(mApplication);
        } else if (BundleType.LIB.getIndex() == type) {
            bundle = new LibBundle(mApplication);
        } else if (BundleType.JSBUNDLE.getIndex() == type) {
            bundle = new JSBundle(mApplication);
        }
        return bundle;
    }

    /**
     * Runs only when auto-download with version check is on and the upgrade prompt is enabled.
     * Removing any pending 101 first means repeated calls restart one delay instead of queuing
     * several dialogs.
     */
    public void sendUpgradeBundleMessage() {
        if (mApplication.getGlobalDataManager().isAutoDownloadAndCheckVersion()
                && BundleDialogHelper.isShowUpgradeBundleMessage()) {
            mBundleActionHandler.removeMessages(101);
            mBundleActionHandler.sendEmptyMessageDelayed(101,
                    BundleVersionCheckHelper.getBundleUpgradeIntervalTime());
        }
    }

    /**
     * Starts one download per alias. When every alias has ended in success or failure, it marks
     * the successes as upgraded and then either installs them without a prompt or posts a
     * notification. The callback reads results in the order used by callDownloadResult: current
     * size, total size, path, code.
     */
    public void downloadUpgradedBundles(final String[] servicesAlias) {
        // These lists are shared by all per-alias callbacks and grow until the success and failure
        // counts together equal the number of aliases.
        final List<String> downloadFailedBundleAlias = new ArrayList<String>();
        final List<String> downloadSuccessBundleAlias = new ArrayList<String>();
        final List<String> downloadSuccessBundlePath = new ArrayList<String>();
        for (int i = 0; i < servicesAlias.length; i++) {
            final String serviceAlias = servicesAlias[i];
            mApplication.getBundleHelper().downloadBundle(serviceAlias, new IMBusAccessCallback.Stub() {
                @Override
                public void onResult(CallbackResults callResults) throws RemoteException {
                    Object[] results = callResults.getResults();
                    long currentFileSize = (Long) results[0];
                    long fileSize = (Long) results[1];
                    String bundlePath = (String) results[2];
                    int retCode = (Integer) results[3];
                    // A -1 size marks a final result. For example, (-1, -1, path, 0) counts as a
                    // success and (-1, -1, null, 1) as a failure, while progress reports only
                    // re-check the count.
                    if (currentFileSize == -1 || fileSize == -1) {
                        if (retCode == 0) {
                            downloadSuccessBundleAlias.add(serviceAlias);
                            downloadSuccessBundlePath.add(bundlePath);
                        } else {
                            downloadFailedBundleAlias.add(serviceAlias);
                        }
                    }
                    // With an empty alias array no download starts and nothing is reported.
                    // Otherwise this branch runs on the callback that brings the count up to the
                    // array length.
                    if (downloadSuccessBundleAlias.size() + downloadFailedBundleAlias.size() == servicesAlias.length) {
                        for (String bundleAlias : downloadSuccessBundleAlias) {
                            mApplication.getGlobalDataManager().addUpgradedBundleSet(bundleAlias);
                        }

                        // Both arrays are filled in the same order, so path i belongs to alias i
                        // when passed on.
                        if (BundleVersionCheckHelper.isUpgradeBundleWithNoPopup()) {
                            DialogActivity.upgradeBundles(mApplication,
                                    downloadSuccessBundleAlias.toArray(new String[] {}),
                                    downloadSuccessBundlePath.toArray(new String[] {}));
                        } else {
                            BundleNotificationHelper.showUpgradeNotification(
                                    mApplication.getAndroidContext(),
                                    downloadSuccessBundleAlias.toArray(new String[] {}),
                                    downloadSuccessBundlePath.toArray(new String[] {}), true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Acts only on a two-element payload. ADD or REPLACE resolves the requested aliases to a URL;
     * any other action reports a result with no alias and no URL through the find-service result.
     */
    private void handleInstallExternalBundleResult(Object data, String[] servicesAlias, IBusRouterCallback callback) {
        Object[] results = (Object[]) data;
        if (results.length == 2) {
            BUNDLE_ACTION action = (BUNDLE_ACTION) results[0];
            switch (action) {
                case ADD:
                case REPLACE:
                    callOnInstallExternalResult(servicesAlias, callback);
                    break;
                default:
                    // install failed
                    BundleServiceFindHelper.callOnFindServiceResult(mApplication, null, null, true, callback);
                    break;
            }
        }
    }

    /**
     * Only a DELETE action reads the bundle from the second element; every other action reports a
     * result with no URL.
     */
    private void handleUnInstallExternalBundleResult(Object data, IBusRouterCallback callback) {
        Object[] results = (Object[]) data;
        if (results.length == 2) {
            BUNDLE_ACTION action = (BUNDLE_ACTION) results[0];
            switch (action) {
                case DELETE:
                    BaseBundle bundle = (BaseBundle) results[1];
                    callOnUninstallExternalBundleResult(bundle, callback);
                    break;
                default:
                    // uninstall failed
                    BundleServiceFindHelper.callOnFindServiceResult(mApplication, null, null, true, callback);
                    break;
            }
        }
    }

    /**
     * Builds action URLs in alias order and skips aliases with no bundle; a null URL stops the
     * loop and names that alias. The finally block always reports, even after an exception. For
     * example, with aliases [a, b] where b's URL is null, the report names b with a null URI.
     */
    private void callOnInstallExternalResult(String[] servicesAlias, IBusRouterCallback callback) {
        String resultUri = null;
        String failureBundleAlias = null;
        try {
            for (int i = 0; i < servicesAlias.length; i++) {
                BaseBundle bundle = mApplication.getBundleDataManager().getBundleByBundleAlias(servicesAlias[i]);
                if (bundle != null) {
                    resultUri = bundle.buildActionURL(servicesAlias[i]);
                    if (resultUri == null) {
                        failureBundleAlias = servicesAlias[i];
                        break;
                    }
                }
            }
        } catch (Exception e) {
            mLogTool.e(TAG, "handleInstallResult have Exception: ", e);
        } finally {
            BundleServiceFindHelper.callOnFindServiceResult(mApplication, failureBundleAlias, resultUri, true, callback);
        }
    }

    /**
     * Reports "" when the package is no longer in the data manager, and null when it remains or
     * the bundle itself is null.
     */
    private void callOnUninstallExternalBundleResult(BaseBundle bundle, IBusRouterCallback callback) {
        boolean exist = true;
        if (null != bundle) {
            exist = mApplication.getBundleDataManager().containsBundle(bundle.getPackageName());
        }
        String resultUri = exist ? null : "";
        BundleServiceFindHelper.callOnFindServiceResult(mApplication, null, resultUri, true, callback);
    }

    /**
     * Single place that packs (current size, total size, path, code) into CallbackResults. A null
     * callback is skipped, and a RemoteException is only logged.
     */
    private void callDownloadResult(long currentFileSize, long fileSize, String filePath, int retCode,
                                    IMBusAccessCallback callback) {
        if (callback != null) {
            CallbackResults results = new CallbackResults(currentFileSize, fileSize, filePath, retCode);
            try {
                callback.onResult(results);
            } catch (RemoteException e) {
                mLogTool.e(TAG, "download have an RemoteException: ", e);
            }
        }
    }

    /**
     * 递归找.pjt工程文件
     */
    public static File getMMLProjectFile(File dir) {
        // Returns a .pjt file found directly in dir. When there is none, it searches deeper only
        // through the first listed entry. A dir that cannot be listed, such as a plain file, gives
        // null.
        File[] subFiles = dir.listFiles();
        if (subFiles != null) {
            for (File f : subFiles) {
                if (f.isFile() && f.getName().endsWith(".pjt")) {
                    return f;
                }
            }
            return subFiles.length > 0 ? getMMLProjectFile(subFiles[0]) : null;
        }
        return null;
    }

    /**
     * .pjt文件解析
     */
    public static JSBundle.MMLProjectData parseStream(InputStream is) throws Exception {
        // Doctype declarations are refused where the parser supports that feature, and entity
        // references are not expanded, so only the root element's attributes are read.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // 解析器不支持该特性时沿用默认配置
        }
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document dom = db.parse(is);
        Element root = dom.getDocumentElement();

        // A missing attribute comes back from getAttribute as an empty string. lockApp is true
        // only for the text "true", in any letter case.
        JSBundle.MMLProjectData data = new JSBundle.MMLProjectData();
        data.name = root.getAttribute("name");
        data.id = root.getAttribute("id");
        data.icon = root.getAttribute("icon");
        data.startPage = root.getAttribute("startPage");
        data.versionName = root.getAttribute("versionName");
        data.versionCode = root.getAttribute("versionCode");
        data.lockApp = Boolean.parseBoolean(root.getAttribute("lockApp"));

        return data;
    }

    /**
     * Extracts .pjt entries into a pjt_temp folder beside the archive and parses the project file
     * found there. Any failure, including the case where no project file exists, logs and returns
     * null.
     */
    public static JSBundle.MMLProjectData getMMLProjectData(String pathName) {
        String tempPath = null;
        InputStream in = null;
        try {
            File f = new File(pathName);
            String rootPath = f.getParent();
            tempPath = rootPath + File.separator + "pjt_temp";
            FileUtils.extractZipFileWithExtension(pathName, ".pjt", tempPath);
            File file = getMMLProjectFile(new File(tempPath));
            in = new FileInputStream(file);
            return parseStream(in);
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "getMMLProjectData have an exception:", e);
        } finally {
            // The stream is closed before the temp folder is deleted, so the descriptor file is no
            // longer held open during deletion.
            IOUtils.closeSilently(in);
            if (tempPath != null) {
                FileUtils.deleteFolder(tempPath);
            }
        }
        return null;
    }

    /**
     * Sent as the first element of a data-manager update. Install accepts ADD and REPLACE,
     * uninstall accepts only DELETE, and EXIT takes the failure branch in both.
     */
    public enum BUNDLE_ACTION {
        ADD, DELETE, REPLACE, EXIT
    }
}
