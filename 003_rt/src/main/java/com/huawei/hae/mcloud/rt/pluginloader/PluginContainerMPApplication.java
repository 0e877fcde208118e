package com.huawei.hae.mcloud.rt.pluginloader;

/**
 * 多进程(MP)运行时使用的插件容器Application，与PluginContainerApplication一样持有本进程的插件服务
 */
public class PluginContainerMPApplication extends PluginContainerApplication {
}
