/*
 * Abstract runtime Application: it declares getters for the Android context, log tool, data
 * managers, bundle helpers and main-thread handler, and makes getApplicationContext return the
 * runtime itself.
 */
package com.huawei.hae.mcloud.rt;

import android.content.Context;
import android.os.Handler;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.helper.BundleDialogHelper;
import com.huawei.hae.mcloud.rt.helper.BundleHelper;
import com.huawei.hae.mcloud.rt.manager.BundleDataManager;
import com.huawei.hae.mcloud.rt.manager.GlobalDataManager;

/**
 * bundle运行时。作为Application使用：宿主Application为其base context，
 * 其getApplicationContext()返回运行时本身，所以运行时内的组件可从任一上下文取回它.
 */
public abstract class MCloudRunTime extends com.huawei.hae.mcloud.rt.pluginloader.PluginContainerApplication {

    /**
     * 运行时使用的Android上下文.
     */
    public abstract Context getAndroidContext();

    /**
     * The shared LogTools instance after setup.
     */
    public abstract LogTools getLogTool();

    public abstract BundleDataManager getBundleDataManager();

    public abstract GlobalDataManager getGlobalDataManager();

    public abstract BundleHelper getBundleHelper();

    public abstract BundleDialogHelper getBundleDialogHelper();

    /**
     * A Handler for posting work to the main thread.
     */
    public abstract Handler getMainHandler();

    @Override
    public Context getApplicationContext() {
        return this;
    }
}
