/*
 * Resolves a service alias to an action URL and reports it through IBusRouterCallback. A
 * predefined asset bundle is tried first: it is copied out and cached, and its URL is reported if
 * the registered bundle produces one. Otherwise the server path reports not-found, asks the user
 * on the main thread before downloading without Wi-Fi, or downloads directly. A download posts
 * progress notifications through a binder callback. When it finishes, the file is installed and
 * the resulting URL or failure is reported.
 */
package com.huawei.hae.mcloud.rt.helper;

import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.async.InitRuntimeAsyncTask;
import com.huawei.hae.mcloud.rt.data.BaseBundle;
import com.huawei.hae.mcloud.rt.mbus.access.CallbackResults;
import com.huawei.hae.mcloud.rt.mbus.access.IMBusAccessCallback;
import com.huawei.hae.mcloud.rt.mbus.mbusrouter.service.IBusRouterCallback;
import com.huawei.hae.mcloud.rt.service.MCloudRunTimeBundleServiceImpl;
import com.huawei.hae.mcloud.rt.utils.MCloudRunTimeFeature;
import com.huawei.hae.mcloud.rt.utils.NetworkUtils;
import com.huawei.hae.mcloud.rt.utils.Utils;

import java.io.File;

public class BundleServiceFindHelper {
    private static final String TAG = "runtime";

    public static void findService(final MCloudRunTime application, String servicesAlias, boolean forceInstall, IBusRouterCallback callback) {
        application.getLogTool().w(TAG, "findService with: " + servicesAlias + " started");
        if (findServiceFromAssets(application, servicesAlias, forceInstall, callback)) {
            return;
        } else {  //预置bundle中没有该服务, 从服务器查找
            findServiceFromServer(application, servicesAlias, forceInstall, callback);
        }
    }

    /**
     * Returns true only when a URL has been reported. On false the callback has not been called
     * yet.
     */
    private static boolean findServiceFromAssets(MCloudRunTime application, String servicesAlias, boolean forceInstall, IBusRouterCallback callback) {
        String fileName = Utils.getPredefinedBundleName(application.getAndroidContext(), servicesAlias);
        if (fileName != null) {
            // Order matters here. The file must be copied into the bundle folder before
            // createBundleCache reads it from there, and the bundle is looked up by alias only
            // after that.
            InitRuntimeAsyncTask.copyAssetBundle(application, fileName); //步骤1、拷贝bundle到本地
            String cacheFolder = MCloudRunTimeFeature.getBundleFolder(application.getAndroidContext());
            String filePath = cacheFolder + File.separator + fileName;
            InitRuntimeAsyncTask.createBundleCache(application, filePath); //步骤2、拷贝so库, 拷贝bundlecache

            BaseBundle baseBundle = application.getBundleDataManager().getBundleByBundleAlias(servicesAlias);
            if (baseBundle != null) {
                String actionURL = baseBundle.buildActionURL(servicesAlias);
                if (actionURL != null && actionURL.length() > 0) {
                    callOnFindServiceResult(application, servicesAlias, actionURL, forceInstall, callback);
                    return true;
                }
            }
        }
        application.getLogTool().w(TAG, "can't findService in predefined bundle with: " + servicesAlias); //如果没有支持此服务的bundle, 基础功能没有提供

        return false;
    }

    private static void findServiceFromServer(final MCloudRunTime application, final String servicesAlias, final boolean forceInstall, final IBusRouterCallback callback) {
        // These four aliases are never downloaded. If they are missing from the assets, they are
        // reported as not found.
        if ("ThreadPoolBundle".equals(servicesAlias) || "DownloadBundle".equals(servicesAlias)
                || "ConfigBundle".equals(servicesAlias) || "NetworkBundle".equals(servicesAlias)) { //基础bundle不从服务器下载
            callOnFindServiceResult(application, servicesAlias, null, true, callback);
        } else {
            // A download needs auto-download enabled, forceInstall set and an available network.
            // If any of these fails, not-found is reported.
            if (application.getGlobalDataManager().isAutoDownloadAndCheckVersion() && forceInstall && NetworkUtils.isNetworkAvailable(application.getAndroidContext()) && !"DownloadBundle".equals(servicesAlias)) {
                if (!NetworkUtils.isWifi(application.getAndroidContext()) && BundleDialogHelper.isShowDownloadBundleWithoutWifiDialog()) {//不是wifi环境, 且需要显示下载提示弹框
                    // The dialog is posted to the main handler because it shows UI. This method
                    // returns before the user answers, so the callback is left to the dialog
                    // helper.
                    application.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            application.getBundleDialogHelper().showDownloadBundleWarningDialog(servicesAlias, forceInstall, callback);
                        }
                    });
                } else {
                    processActionURLFromWebServer(application, servicesAlias, callback);//如果本地没有该服务，直接去下载
                }
            } else {
                callOnFindServiceResult(application, servicesAlias, null, true, callback);
            }
        }
    }

    /**
     * 回调，返回查找的结果
     *
     * @param servicesAlias
     * @param actionURL
     * @param forceInstall
     * @param callback
     */
    public static void callOnFindServiceResult(MCloudRunTime application, String servicesAlias, String actionURL, boolean forceInstall, IBusRouterCallback callback) {
        try {
            // 0 means found. A null actionURL gives -101 when forceInstall is set and -100
            // otherwise; every null-URL call in this class passes true.
            int resultCode = 0;
            if (actionURL == null) { //如果bundle不存在
                application.getLogTool().w(TAG, "can't find bundle:" + servicesAlias + " in runtime!");
                resultCode = forceInstall ? -101 : -100;
            }

            // A null callback is allowed, and the result is then dropped.
            if (callback != null) {
                callback.onFindServiceResult(actionURL, resultCode);
            }
        } catch (RemoteException e) {
            application.getLogTool().e(TAG, "call onFindServiceResult failed with RemoteException", e);
        }
    }

    /**
     * 从服务器上下载bundle
     *
     * @param serviceAlias
     * @param callback
     */
    public static void processActionURLFromWebServer(MCloudRunTime application, String serviceAlias, IBusRouterCallback callback) {
        processActionURLFromWebServer(application, serviceAlias, callback, false);
    }

    public static void processActionURLFromWebServer(final MCloudRunTime application, final String serviceAlias, final IBusRouterCallback callback, boolean isLogin) {
        if (TextUtils.isEmpty(serviceAlias)) {
            application.getLogTool().w(TAG, "download bundle failed, serviceAlias is empty!");
            callOnFindServiceResult(application, serviceAlias, null, true, callback);
            return;
        }

        // A new service object is created for each request and captured by the callback for the
        // install step.
        final MCloudRunTimeBundleServiceImpl service = new MCloudRunTimeBundleServiceImpl(application);
        // Shows the notification at 0 of 0, which the percent guard displays as 0%, before any
        // progress arrives.
        BundleNotificationHelper.showDownloadBundleNotification(application, serviceAlias, true, 0, 0);
        IBinder iBinder = new IMBusAccessCallback.Stub() {
            @Override
            public void onResult(CallbackResults callbackResults) throws RemoteException {
                // The results are read by position: progress, total, bundle path and result code.
                // A different layout would throw a cast or index exception inside this binder
                // call.
                Object[] params = callbackResults.getResults();
                long progress = (Long) params[0];
                long total = (Long) params[1];
                final String bundlePath = (String) params[2];
                int resultCode = (Integer) params[3];

                // Either value being -1 marks the end of the download. Hiding the notification
                // also resets its throttle.
                if (progress == -1 || total == -1) {//下载结束
                    BundleNotificationHelper.showDownloadBundleNotification(application, serviceAlias, false, 0, 0);
                    if (resultCode == 0) {
                        boolean installResult = service.installBundle(bundlePath);

                        // actionURL stays null if the install fails or no bundle is registered
                        // under this alias, and that is reported as -101.
                        String actionURL = null;
                        if (installResult) {
                            BaseBundle baseBundle = application.getBundleDataManager().getBundleByBundleAlias(serviceAlias);
                            if (baseBundle != null) {
                                actionURL = baseBundle.buildActionURL(serviceAlias);
                            }
                        }

                        callOnFindServiceResult(application, serviceAlias, actionURL, true, callback);
                    } else {
                        application.getLogTool().w(TAG, "download bundle:" + serviceAlias + " failed!");
                        callOnFindServiceResult(application, serviceAlias, null, true, callback);
                    }
                } else {
                    // Intermediate updates go through the five-second throttle, so most of them
                    // are not shown.
                    BundleNotificationHelper.showDownloadBundleNotification(application, serviceAlias, true, total, progress);
                }
            }
        };

        // isLogin only selects the service's download entry point. The callback handling is the
        // same either way.
        if (isLogin) {
            service.downloadBundleByLogin(serviceAlias, iBinder);
        } else {
            service.downloadBundle(serviceAlias, iBinder);
        }
    }
}
