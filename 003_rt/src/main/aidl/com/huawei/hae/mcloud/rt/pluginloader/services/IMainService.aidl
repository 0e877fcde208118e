package com.huawei.hae.mcloud.rt.pluginloader.services;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * 主进程容器服务(MainContainerProcess)：独立进程插件通过它在主进程中加载插件、分配和回收容器
 */
interface IMainService {
    boolean executeIntent(in Intent plugInIntent);
    ComponentName findActivityContainer(String bundlePackageName, String bundleClassName, int launchMode);
    ComponentName findServiceContainer(String bundlePackageName, String bundleClassName);
    ResolveInfo resolveActivityIntent(in Intent plugInIntent);
    ResolveInfo resolveServiceIntent(in Intent plugInIntent);
    boolean isStartByPluginIntent(in ComponentName containerName, boolean isActivity);
    int getActivityLaunchMode(String bundlePackage, String bundeClassName);
    void recycleActivityContainer(String containerPkg, String containerCls, boolean isBundleIndependent);
    void recycleServiceContainer(String containerPkg, String containerCls, boolean isBundleIndependent);
    void recycleProcessContainer(String containerProcess);
    void stopBundle(String packageName);
    boolean dispatchTouchEvent(String viewTag, in MotionEvent event);
    boolean dispatchKeyEvent(String viewTag, in KeyEvent event);
}
