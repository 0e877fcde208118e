/*
 * Same start-up sequence as CradleApplication, except that the last step starts the runtime
 * through PluginUtils.initMPRuntime instead of initRuntime.
 */
package com.huawei.hae.mcloud.rt.businesscradle.mjet;

import android.app.Activity;
import android.app.Application;

import com.huawei.hae.mcloud.rt.businesscradle.Cradle;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.utils.PermissionUtils;

/**
 * MJet宿主Application：启动MJet的bundle运行时.
 */
public class CradleMPApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(Cradle.getInstance());
        PermissionUtils.init(this);
        PluginUtils.initMPRuntime(this);
    }

    public Activity getTopActivity() {
        return Cradle.getInstance().getTopActivity();
    }
}
