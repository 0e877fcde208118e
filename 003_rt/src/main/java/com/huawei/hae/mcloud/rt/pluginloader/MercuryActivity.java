package com.huawei.hae.mcloud.rt.pluginloader;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.huawei.hae.mcloud.rt.businesscradle.Cradle;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.utils.PermissionUtils;

/**
 * 使用Mercury插件框架的基类Activity
 */
public class MercuryActivity extends Activity {

    /**
     * 调用PluginUtils拉起插件Activity，如果失败再拉起本地Activity(比如SDK)
     *
     * @param intent <code>Intent</code>
     * @param requestCode requestCode
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Plugin launch is tried first; only when PluginUtils reports failure does the normal
        // Activity start run.
        boolean result = PluginUtils.startActivityForResult(this, intent, requestCode);
        if (!result) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 绑定Bundle Service
     *
     * @param service <code>Intent</code>
     * @param conn    <code>ServiceConnection</code>
     * @param flags   See Eg. {@link Context#BIND_AUTO_CREATE}, {@link Context#BIND_DEBUG_UNBIND},
     *                {@link Context#BIND_NOT_FOREGROUND}, {@link Context#BIND_ABOVE_CLIENT},
     *                {@link Context#BIND_ALLOW_OOM_MANAGEMENT}, or {@link Context#BIND_WAIVE_PRIORITY}
     * @return 绑定成功返回true, 或返回false
     */
    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // Routed through the Application so its plugin-aware overrides handle the intent.
        // Connections must be unbound through the same context, which unbindService below does.
        return getApplication().bindService(service, conn, flags);
    }

    /**
     * 启动Bundle Service
     *
     * @param service <code>Intent</code>
     * @return If the service is being started or is already running, and the caller has
     * permission to see it, then a {@link ComponentName} is returned that is
     * the service that was started; otherwise returns {@code null}.
     */
    @Override
    public ComponentName startService(Intent service) {
        return getApplication().startService(service);
    }

    /**
     * 停止Bundle Service
     *
     * @param service <code>Intent</code>
     * @return 停止成功返回true, 或返回false
     */
    @Override
    public boolean stopService(Intent service) {
        return getApplication().stopService(service);
    }

    /**
     * 解绑Bundle Service
     *
     * @param conn <code>ServiceConnection</code>
     */
    @Override
    public void unbindService(ServiceConnection conn) {
        getApplication().unbindService(conn);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        // The plugin start is made from this activity, not child; child is used only in the
        // fallback.
        boolean result = PluginUtils.startActivityForResult(this, intent, requestCode);
        if (!result) {
            super.startActivityFromChild(child, intent, requestCode);
        }
    }

    /**
     * 移除请求码并通知{@link Cradle}中注册的权限结果监听器
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is removed before listeners run, so a listener that issues a new
        // request can reuse it. super is not called, and null listeners are skipped.
        PermissionUtils.mRequestCodeSet.remove(requestCode);
        for (PermissionUtils.PermissionsResultListener listener : Cradle.getPermissionsResultListener()) {
            if (listener != null) {
                listener.onPermissionResult(requestCode, permissions, grantResults);
            }
        }
        for (PermissionUtils.PermissionResultListener listener : Cradle.getPermissionResultListener()) {
            if (listener != null) {
                listener.onPermissionResult(requestCode, PermissionUtils.isAllPermissionAllowed(permissions, grantResults));
            }
        }
    }
}
