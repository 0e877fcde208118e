/*
 * Host Application that, in onCreate, registers the shared Cradle for activity tracking,
 * initialises PermissionUtils and then starts the plugin runtime; getTopActivity forwards to
 * Cradle.
 */
package com.huawei.hae.mcloud.rt.businesscradle;

import android.app.Activity;
import android.app.Application;

import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.utils.PermissionUtils;

/**
 * 宿主Application：启动bundle运行时.
 */
public class CradleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(Cradle.getInstance());
        PermissionUtils.init(this);
        PluginUtils.initRuntime(this);
    }

    public Activity getTopActivity() {
        return Cradle.getInstance().getTopActivity();
    }
}
