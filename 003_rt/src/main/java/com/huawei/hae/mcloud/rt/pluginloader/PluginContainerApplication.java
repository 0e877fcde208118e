/*
 * Application for plugin container processes that holds the process's IPluginService binder. The
 * binder is stored by the process container service and read back through the getter.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.app.Application;

import com.huawei.hae.mcloud.rt.pluginloader.services.IPluginService;

/**
 * 插件容器的Application：在独立进程中持有本进程的插件服务(由PluginContainerProcess设置)，
 * 供ApkPluginManager在本进程内检索插件组件。
 */
public class PluginContainerApplication extends Application {

    private IPluginService mIPluginService;

    public IPluginService getIPluginService() {
        return mIPluginService;
    }

    public void setIPluginService(IPluginService pluginService) {
        mIPluginService = pluginService;
    }
}
