/*
 * The constructor only attaches the host Application as the base context, so every manager, helper
 * and handler stays null until onCreate runs. onCreate keeps a fixed order: logging first, then
 * the managers, the gateway environment, the plugin framework and the bus. Providers are
 * registered next, then all registered aliases are listed as static bundles. The init task is
 * started last.
 */
package com.huawei.hae.mcloud.rt;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.bundle.log.MLog;
import com.huawei.hae.mcloud.rt.async.InitRuntimeAsyncTask;
import com.huawei.hae.mcloud.rt.bundle.midl.DownloadBundle;
import com.huawei.hae.mcloud.rt.bundle.midl.NetworkBundle;
import com.huawei.hae.mcloud.rt.bundle.midl.ThreadPoolService;
import com.huawei.hae.mcloud.rt.bundle.provider.DownloadBundleProvider;
import com.huawei.hae.mcloud.rt.bundle.provider.NetworkBundleProvider;
import com.huawei.hae.mcloud.rt.bundle.provider.ThreadPoolBundleProvider;
import com.huawei.hae.mcloud.rt.helper.BundleDialogHelper;
import com.huawei.hae.mcloud.rt.helper.BundleHelper;
import com.huawei.hae.mcloud.rt.manager.BundleDataManager;
import com.huawei.hae.mcloud.rt.manager.GlobalDataManager;
import com.huawei.hae.mcloud.rt.manager.MagManager;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccessProviderService;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.service.MCloudRunTimeBundleService;
import com.huawei.hae.mcloud.rt.service.MCloudRunTimeBundleServiceImpl;

/**
 * 运行时实现：由宿主Application创建（{@link PluginUtils#initRuntime}），onCreate中建立管理器和帮助类、
 * 初始化日志、网关环境、插件框架和服务总线，注册运行时自身的服务和静态bundle，并启动运行时初始化任务.
 */
public class MCloudRunTimeImpl extends MCloudRunTime {

    private static final String TAG = "runtime";

    private LogTools mLogTool;

    private Handler mMainHandler;

    private GlobalDataManager mGlobalDataManager;

    private BundleHelper mBundleHelper;

    private BundleDataManager mBundleDataManager;

    private BundleDialogHelper mBundleDialogHelper;

    public MCloudRunTimeImpl(Application application) {
        // Attaching the base context here lets package and resource calls work before onCreate.
        attachBaseContext(application);
    }

    @Override
    public void onCreate() {
        // The plugin container's setup runs before anything below.
        super.onCreate();
        // MLog is set up before LogTools.getInstance is read.
        MLog.init(this);
        mLogTool = LogTools.getInstance();
        // Bound to the main looper, so it posts to the main thread whichever thread runs onCreate.
        mMainHandler = new Handler(Looper.getMainLooper());

        mGlobalDataManager = new GlobalDataManager();
        mBundleHelper = new BundleHelper(this);
        mBundleDataManager = new BundleDataManager(this);
        mBundleDialogHelper = new BundleDialogHelper(this);

        // 网关地址必须在读取任何URL之前设置
        new MagManager().setMagEnvironment(this);

        PluginUtils.init(this);
        MBusAccess.getInstance().init(this);

        MBusAccessProviderService.registerServiceProvider(MCloudRunTimeBundleService.SERVICES_ALISA,
                new MCloudRunTimeBundleServiceImpl(this));
        // 运行时按别名调用的基础bundle，经001_base访问网络和下载
        AppUtils.init(this);
        // Registered only after AppUtils has the runtime as its context.
        MBusAccessProviderService.registerServiceProvider(NetworkBundle.SERVICES_ALISA, new NetworkBundleProvider());
        MBusAccessProviderService.registerServiceProvider(DownloadBundle.SERVICES_ALISA, new DownloadBundleProvider());
        MBusAccessProviderService.registerServiceProvider(ThreadPoolService.SERVICES_ALISA, new ThreadPoolBundleProvider());
        // Runs after all four providers above are registered, so each of their aliases is listed.
        registerStaticBundles();

        // Started last, once every manager, helper and service registration is in place.
        new InitRuntimeAsyncTask(this).start();
        mLogTool.d(TAG, "runtime created for " + getPackageName());
    }

    /**
     * 把本进程注册的服务提供者登记为总线上的静态bundle.
     */
    protected void registerStaticBundles() {
        // Each alias a provider was registered under in this process becomes a static bundle,
        // including any registered before this runtime.
        for (String alias : MBusAccessProviderService.listServiceProviders()) {
            MBusAccess.getInstance().registerStaticBundle(alias);
        }
    }

    @Override
    public Context getAndroidContext() {
        return this;
    }

    @Override
    public LogTools getLogTool() {
        return mLogTool;
    }

    @Override
    public BundleDataManager getBundleDataManager() {
        return mBundleDataManager;
    }

    @Override
    public GlobalDataManager getGlobalDataManager() {
        return mGlobalDataManager;
    }

    @Override
    public BundleHelper getBundleHelper() {
        return mBundleHelper;
    }

    @Override
    public BundleDialogHelper getBundleDialogHelper() {
        return mBundleDialogHelper;
    }

    @Override
    public Handler getMainHandler() {
        return mMainHandler;
    }
}
