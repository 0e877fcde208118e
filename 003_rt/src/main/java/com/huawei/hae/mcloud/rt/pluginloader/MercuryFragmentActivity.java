/*
 * A FragmentActivity base that first offers each activity start to
 * PluginUtils.startActivityForResult and uses the framework start only when that call returns
 * false. Service start, stop, bind and unbind are handed to the application context instead of the
 * activity. A permission result clears its request code from PermissionUtils.mRequestCodeSet and
 * is then passed to two listener lists kept by Cradle. One list receives the raw arrays and the
 * other receives a single all-allowed flag.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.huawei.hae.mcloud.rt.businesscradle.Cradle;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.utils.PermissionUtils;

public class MercuryFragmentActivity extends FragmentActivity {

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A true result means the plugin path already launched the intent, so the framework start
        // is skipped to avoid a second launch.
        boolean result = PluginUtils.startActivityForResult(this, intent, requestCode);
        if (!result) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // The connection is bound on the application context, so it must also be released there,
        // which unbindService below does.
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
        boolean result = PluginUtils.startActivityForResult(this, intent, requestCode);
        if (!result) {
            super.startActivityFromChild(child, intent, requestCode);
        }
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        // Fragment-initiated starts take the same plugin-first route, keeping the requestCode the
        // caller supplied.
        boolean result = PluginUtils.startActivityForResult(this, intent, requestCode);
        if (!result) {
            super.startActivityFromFragment(fragment, intent, requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // The code is removed before any listener runs, so a listener that reads the set during
        // its callback no longer finds this request.
        PermissionUtils.mRequestCodeSet.remove(requestCode);
        // Null entries in Cradle's list are skipped and do not stop the later listeners.
        for (PermissionUtils.PermissionsResultListener listener : Cradle.getPermissionsResultListener()) {
            if (listener != null) {
                listener.onPermissionResult(requestCode, permissions, grantResults);
            }
        }

        for (PermissionUtils.PermissionResultListener listener : Cradle.getPermissionResultListener()) {
            if (listener != null) {
                // This list gets one boolean that isAllPermissionAllowed computes from both
                // arrays, instead of the per-permission results.
                listener.onPermissionResult(requestCode,
                        PermissionUtils.isAllPermissionAllowed(permissions, grantResults));
            }
        }
    }

}
