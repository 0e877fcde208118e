/*
 * Hosts one plugin Service inside a container Service. The first start or bind intent names the
 * plugin package and class, and the class is then loaded through its bundle's dex class loader,
 * attached and created. Later lifecycle calls are forwarded to that instance. If the bundle has no
 * Application yet, one is launched first. Intents passed on are unwrapped from the plugin_intent
 * extra and given the plugin class loader, so plugin Parcelables can be read. On destroy the
 * plugin service is torn down and the container slot is handed back, through the main-service
 * binder when there is one and otherwise directly to the plugin manager.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.pluginloader.services.IMainService;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;

/**
 * Service容器：由插件的ClassLoader创建插件Service(extra_package/extra_class)，
 * 把启动、绑定和销毁转交给它，销毁时回收容器。
 */
public class PluginContainerService extends Service {
    private static final String TAG = "PluginContainerService";

    /**
     * Created lazily by getTargetService and null until creation succeeds, so every callback
     * checks it before forwarding.
     */
    private Service mTargetService;
    private ApkPluginManager.BundleInfo mBundleInfo;
    /**
     * Package and resolved class name are kept from the first usable intent; onDestroy uses them
     * to recycle the container even when the plugin service was never created.
     */
    private String mPackageName;
    private String mClassName;

    /**
     * 首次收到启动/绑定Intent时创建插件Service并调用其onCreate
     */
    private Service getTargetService(Intent intent) {
        // Once an instance exists, later intents reuse it whatever extras they carry, and a null
        // intent never starts creation.
        if (mTargetService != null || intent == null) {
            return mTargetService;
        }

        String packageName = intent.getStringExtra("extra_package");
        String className = intent.getStringExtra("extra_class");
        if (packageName == null || className == null) {
            LogTools.getInstance().e(TAG, "no plugin service in intent: " + intent);
            return null;
        }

        mPackageName = packageName;
        // The class name is resolved by the plugin manager before loading, and it is stored even
        // when the bundle lookup below fails.
        mClassName = ApkPluginManager.getInstance().getPluginFullPath(packageName, className);
        mBundleInfo = ApkPluginManager.getInstance().getBundleFromPackageName(packageName);
        if (mBundleInfo == null) {
            LogTools.getInstance().e(TAG, "bundle not loaded: " + packageName);
            return null;
        }

        try {
            // The plugin Application must exist before the service is attached; the shared plugin
            // Application is the launch context when set, and the container's own Application is
            // used otherwise.
            if (mBundleInfo.app == null) {
                PluginUtils.launchApplication(PluginUtils.getApplication() != null ? PluginUtils.getApplication() : getApplication(), mBundleInfo);
            }
            // If launching still left the bundle without an Application, the container's
            // Application stands in for it.
            Application app = mBundleInfo.app != null ? mBundleInfo.app : getApplication();
            Service service = (Service) mBundleInfo.dexClassLoader.loadClass(mClassName).newInstance();
            PluginUtils.attachService(service, app, app, mClassName);
            // onCreate is called by hand because the system only created the container. The field
            // is assigned afterwards, so a throw here leaves it null and the next intent tries
            // creation again.
            service.onCreate();
            mTargetService = service;
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "create plugin service " + mClassName + " have an exception:", e);
        }
        return mTargetService;
    }

    /**
     * 插件原始的Intent，使用插件的ClassLoader读取extras
     */
    private Intent getPluginIntent(Intent intent) {
        // For example, an intent without a plugin_intent extra is passed on as it is, with only
        // its extras class loader switched to the plugin's.
        Intent pluginIntent = intent != null ? (Intent) intent.getParcelableExtra("plugin_intent") : null;
        if (pluginIntent == null) {
            pluginIntent = intent;
        }
        if (pluginIntent != null && mBundleInfo != null) {
            pluginIntent.setExtrasClassLoader(mBundleInfo.dexClassLoader);
        }
        return pluginIntent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Service service = getTargetService(intent);
        if (service == null) {
            // With no plugin service, the container asks the system not to restart it after it is
            // killed.
            return START_NOT_STICKY;
        }
        return service.onStartCommand(getPluginIntent(intent), flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Service service = getTargetService(intent);
        return service != null ? service.onBind(getPluginIntent(intent)) : null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (mTargetService != null) {
            return mTargetService.onUnbind(getPluginIntent(intent));
        }
        // Base Service returns false here, so no onRebind is requested when no plugin service was
        // bound.
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        if (mTargetService != null) {
            mTargetService.onRebind(getPluginIntent(intent));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mTargetService != null) {
            mTargetService.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mTargetService != null) {
            mTargetService.onLowMemory();
        }
    }

    @Override
    public void onDestroy() {
        if (mTargetService != null) {
            try {
                // The plugin's onDestroy runs first and its exceptions are logged, so a failing
                // plugin does not stop the recycling below.
                mTargetService.onDestroy();
            } catch (Exception e) {
                LogTools.getInstance().e(TAG, "destroy plugin service " + mClassName + " have an exception:", e);
            }
            mTargetService = null;
        }

        // 回收Service容器
        if (mPackageName != null) {
            // Recycling depends only on mPackageName, so a container whose plugin failed to load
            // is still released.
            boolean isIndependentProcess = ApkPluginManager.isIndependentProcessPlugin(mPackageName);
            IMainService mainService = ApkPluginManager.getInstance().getMainService();
            try {
                // A call through the main-service binder can throw RemoteException, which is
                // logged; the local manager is called when no binder is available.
                if (mainService != null) {
                    mainService.recycleServiceContainer(mPackageName, mClassName, isIndependentProcess);
                } else {
                    ApkPluginManager.getInstance().recycleServiceContainer(mPackageName, mClassName, isIndependentProcess);
                }
            } catch (RemoteException e) {
                LogTools.getInstance().e(TAG, "recycleServiceContainer have a remote exception:", e);
            }
        }
        super.onDestroy();
    }
}
