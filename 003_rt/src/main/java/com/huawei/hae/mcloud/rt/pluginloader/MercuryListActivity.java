/*
 * A ListActivity base with the same behaviour as the other container activities. Activity starts
 * go to PluginUtils first, and the framework start is used only when the plugin launcher declines.
 * Service calls run on the application context. Permission results are cleared from
 * PermissionUtils.mRequestCodeSet and then reported to Cradle's detailed listeners and its
 * all-allowed listeners, in that order.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.huawei.hae.mcloud.rt.businesscradle.Cradle;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.utils.PermissionUtils;

public class MercuryListActivity extends ListActivity {

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The super start runs only on a false result, so an intent the plugin launcher accepted
        // is never also started by the framework.
        boolean result = PluginUtils.startActivityForResult(this, intent, requestCode);
        if (!result) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // Binding on the application context means the binding is not tied to this list activity's
        // lifecycle.
        return getApplication().bindService(service, conn, flags);
    }

    @Override
    public ComponentName startService(Intent service) {
        return getApplication().startService(service);
    }

    @Override
    public boolean stopService(Intent service) {
        return getApplication().stopService(service);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        getApplication().unbindService(conn);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        // Starts made on behalf of an embedded child also try the plugin launcher with this
        // activity as the launcher context.
        boolean result = PluginUtils.startActivityForResult(this, intent, requestCode);
        if (!result) {
            super.startActivityFromChild(child, intent, requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // The code is cleared first, so listeners that query mRequestCodeSet see the request as
        // finished.
        PermissionUtils.mRequestCodeSet.remove(requestCode);
        for (PermissionUtils.PermissionsResultListener listener : Cradle.getPermissionsResultListener()) {
            if (listener != null) {
                listener.onPermissionResult(requestCode, permissions, grantResults);
            }
        }

        for (PermissionUtils.PermissionResultListener listener : Cradle.getPermissionResultListener()) {
            if (listener != null) {
                listener.onPermissionResult(requestCode,
                        PermissionUtils.isAllPermissionAllowed(permissions, grantResults));
            }
        }
    }
}
