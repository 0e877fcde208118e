/*
 * Service that runs in each plugin process and exposes IPluginService to the main process. On
 * create it stores its binder in the process's PluginContainerApplication, where ApkPluginManager
 * in this process can reach it. Through the binder the main process can bind the main service,
 * load a bundle from paths carried in an intent and resolve intents against loaded plugins. The
 * package name from the bind intent or the latest loadBundleInfo is used on destroy to ask the
 * main service to recycle this process container.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.pluginloader.services.IMainService;
import com.huawei.hae.mcloud.rt.pluginloader.services.IPluginService;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;

/**
 * 独立进程容器：每个虚拟进程(BundleContainers$ProcessN)一个，主进程绑定后通过IPluginService
 * 在本进程中连接主进程服务、加载插件、检索插件组件；解绑销毁时回收进程容器。
 */
public class PluginContainerProcess extends Service {
    private static final String TAG = "PluginContainerProcess";

    /**
     * Overwritten by every onBind and loadBundleInfo; only the last value is recycled in
     * onDestroy.
     */
    private String mPackageName;

    private final IPluginService.Stub mBinder = new IPluginService.Stub() {

        @Override
        public void bindMainService() throws RemoteException {
            ApkPluginManager.getInstance().bindMainService();
        }

        @Override
        public IMainService getMainService() throws RemoteException {
            return ApkPluginManager.getInstance().getMainService();
        }

        /**
         * 在本进程中加载Intent指向的插件
         * @param plugInIntent extra_bundle_path, extra_package, extra_bundle_native_path, extra_router_intent
         */
        @Override
        public void loadBundleInfo(Intent plugInIntent) throws RemoteException {
            String bundlePath = plugInIntent.getStringExtra("extra_bundle_path");
            String bundleNativePath = plugInIntent.getStringExtra("extra_bundle_native_path");
            Intent routerIntent = plugInIntent.getParcelableExtra("extra_router_intent");
            mPackageName = plugInIntent.getStringExtra("extra_package");
            // Loads with the framework application when one is set, else this service's
            // application.
            PluginUtils.loadBundleInfo(getRuntimeApplication(), bundlePath, bundleNativePath, routerIntent);
        }

        @Override
        public Intent resolveIntent(Intent plugInIntent) throws RemoteException {
            return ApkPluginManager.getInstance().resolveIntent(plugInIntent);
        }
    };

    /**
     * 插件框架初始化时使用的Application(运行时)，未初始化时为本Service的Application
     */
    private Application getRuntimeApplication() {
        Application application = PluginUtils.getApplication();
        return application != null ? application : getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Application application = getRuntimeApplication();
        // Only a PluginContainerApplication can hold the binder; any other application type is
        // left unchanged.
        if (application instanceof PluginContainerApplication) {
            ((PluginContainerApplication) application).setIPluginService(mBinder);
        }
        LogTools.getInstance().i(TAG, "plugin process container started : " + PluginUtils.getCurrentProcessName(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder; each bind intent also updates mPackageName.
        mPackageName = intent.getStringExtra("extra_package");
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not restart the service by itself after its
        // process is killed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // 回收进程容器
        IMainService mainService = ApkPluginManager.getInstance().getMainService();
        // Skipped when no main service is bound or no package is known; a failed remote call is
        // only logged.
        if (mainService != null && mPackageName != null) {
            try {
                mainService.recycleProcessContainer(mPackageName);
            } catch (RemoteException e) {
                LogTools.getInstance().e(TAG, "recycleProcessContainer have a remote exception:", e);
            }
        }
        LogTools.getInstance().i(TAG, "plugin process container exiting");
        super.onDestroy();
    }
}
