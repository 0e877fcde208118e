/*
 * Bound service that turns a service alias into the action URL of the bundle providing it, for
 * remote callers. Each findService call is moved onto a worker thread through ThreadUtils. It
 * waits until the global data manager reports that bundle synchronization is complete, then looks
 * the alias up in the bundle data manager. A non-empty URL goes to the callback with code 0;
 * otherwise the alias and forceInstall are passed on to BundleServiceFindHelper. mApplication must
 * be set by onCreate or attachApplication before any lookup runs.
 */
package com.huawei.hae.mcloud.rt.mbus.mbusrouter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.data.BaseBundle;
import com.huawei.hae.mcloud.rt.helper.BundleServiceFindHelper;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.utils.ThreadUtils;

/**
 * 服务总线路由：按服务别名找到提供该服务的bundle，返回其action URL.
 * 已缓存的bundle直接返回，否则交给{@link BundleServiceFindHelper}从预置bundle或服务器查找.
 */
public class BusRouterService extends Service {

    private static final String TAG = "BusRouterService";

    private MCloudRunTime mApplication;

    private final IBusRouterService.Stub mBinder = new IBusRouterService.Stub() {
        @Override
        public void findService(final String bundleName, final boolean forceInstall, final IBusRouterCallback callback) {
            // Runs off the binder thread because doFindService can block while it polls.
            ThreadUtils.executeOnThread(new Runnable() {
                @Override
                public void run() {
                    doFindService(bundleName, forceInstall, callback);
                }
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // If the framework application is not the runtime, mApplication stays null until
        // attachApplication is called.
        if (PluginUtils.getApplication() instanceof MCloudRunTime) {
            mApplication = (MCloudRunTime) PluginUtils.getApplication();
        }
    }

    /**
     * 在本进程内直接使用路由时（非独立插件进程模式）由调用方指定runtime.
     */
    public void attachApplication(MCloudRunTime application) {
        mApplication = application;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void doFindService(String bundleName, boolean forceInstall, IBusRouterCallback callback) {
        // bundle缓存建立之前无法判断bundle是否已安装
        while (!mApplication.getGlobalDataManager().isSynchronizedBundleCompleted()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                mApplication.getLogTool().e(TAG, "findService interrupted", e);
                return;
            }
        }
        BaseBundle bundle = mApplication.getBundleDataManager().getBundleByBundleAlias(bundleName);
        // A null or empty URL is handled like a missing bundle and falls through to the helper.
        String actionURL = bundle != null ? bundle.buildActionURL(bundleName) : null;
        if (actionURL != null && actionURL.length() > 0) {
            try {
                callback.onFindServiceResult(actionURL, 0);
            } catch (RemoteException e) {
                mApplication.getLogTool().e(TAG, "call onFindServiceResult failed with RemoteException", e);
            }
        } else {
            BundleServiceFindHelper.findService(mApplication, bundleName, forceInstall, callback);
        }
    }
}
