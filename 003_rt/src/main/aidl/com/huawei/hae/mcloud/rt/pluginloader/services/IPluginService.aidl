package com.huawei.hae.mcloud.rt.pluginloader.services;

import android.content.Intent;
import com.huawei.hae.mcloud.rt.pluginloader.services.IMainService;

/**
 * 独立进程容器服务(PluginContainerProcess)：主进程通过它在插件进程中加载插件、检索插件组件
 */
interface IPluginService {
    void bindMainService();
    IMainService getMainService();
    void loadBundleInfo(in Intent plugInIntent);
    Intent resolveIntent(in Intent plugInIntent);
}
