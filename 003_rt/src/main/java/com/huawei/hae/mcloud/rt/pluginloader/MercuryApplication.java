/*
 * An Application base class that sets up the Mercury singleton in onCreate. It sends
 * startActivity, startService, bindService and stopService to PluginUtils first. Only when
 * PluginUtils reports that it did not handle the request (false, or a null component) does the
 * call fall back to the normal framework method. unbindService goes straight to the framework.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;

/**
 * 使用Mercury插件框架的基类Application
 */
public class MercuryApplication extends PluginContainerApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // Mercury takes the application context from this instance and keeps it for its own
        // service calls.
        Mercury.getInstance().init(this);
    }

    /**
     * 调用PluginUtils拉起插件Activity，如果失败再拉起本地Activity(比如SDK)
     * @param intent <code>Intent</code>
     */
    @Override
    public void startActivity(Intent intent) {
        // false means PluginUtils did not start the activity as a plugin, so the framework starts
        // it instead.
        boolean result = PluginUtils.startActivity(this, intent);
        if (!result) {
            super.startActivity(intent);
        }
    }

    /**
     * 启动插件Service
     * @param intent <code>Intent</code>
     */
    @Override
    public ComponentName startService(Intent intent) {
        ComponentName componentName = PluginUtils.startService(this, intent);
        // A null component means PluginUtils did not start the service, so the framework tries
        // next, and its result is returned.
        if (componentName == null) {
            componentName = super.startService(intent);
        }
        return componentName;
    }

    /**
     * 绑定插件Service
     * @param intent <code>Intent</code>
     * @param conn <code>ServiceConnection</code>
     */
    @Override
    public boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        boolean result = PluginUtils.bindService(this, intent, conn, flags);
        if (!result) {
            result = super.bindService(intent, conn, flags);
        }

        return result;
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // Unbinding is not routed through PluginUtils.
        super.unbindService(conn);
    }

    /**
     * 停止插件Service
     * @param intent <code>Intent</code>
     */
    @Override
    public boolean stopService(Intent intent) {
        boolean result = PluginUtils.stopService(this, intent);
        if (!result) {
            result = super.stopService(intent);
        }

        return result;
    }
}
