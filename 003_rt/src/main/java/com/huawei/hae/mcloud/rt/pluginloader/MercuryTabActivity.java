/*
 * A TabActivity base for plugin tabs. Its constructor uses reflection to replace the inherited
 * LocalActivityManager with ContainerLocalActivityManager, which passes every embedded-activity
 * intent through ApkPluginManager.getBundleActivityIntent before starting it. Results for requests
 * made by child activities are found by request code in ApkPluginManager.mChildRequests and
 * delivered to that child's onActivityResult by reflection, with the plugin's class loader set on
 * the result extras. Top-level starts, service calls and permission results follow the same
 * plugin-first and application-context rules as the other container activities.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.Window;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.businesscradle.Cradle;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.utils.PermissionUtils;
import com.huawei.hae.mcloud.rt.utils.ReflectUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MercuryTabActivity extends TabActivity {
    /**
     * The field initializer runs before the constructor body, so the manager already exists when
     * the constructor writes it into ActivityGroup's private field.
     */
    private ContainerLocalActivityManager mContainerLocalActivityManager = new ContainerLocalActivityManager(this, true);

    public MercuryTabActivity() {
        try {
            // If the field lookup or set fails, the error is only logged and the activity keeps
            // the framework's manager, so tab intents are then started without being rewritten.
            Field field = ReflectUtils.getPrivateField(ActivityGroup.class, "mLocalActivityManager");
            field.setAccessible(true);
            field.set(this, mContainerLocalActivityManager);
        } catch (Exception e) {
            LogTools.getInstance().e("MercuryTabActivity", "Set Local activity manager have an exception:", e);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        boolean result = PluginUtils.startActivityForResult(this, intent, requestCode);
        if (!result) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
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

    /**
     * mActivity is stored but not read in this class.
     */
    public static class ContainerLocalActivityManager extends LocalActivityManager {
        @SuppressWarnings("unused")
        private Activity mActivity;

        public ContainerLocalActivityManager(Activity activity, boolean localOnly) {
            super(activity, localOnly);
            mActivity = activity;
        }

        @Override
        public Window startActivity(String id, Intent intent) {
            // Every id-based start is rewritten by the plugin manager before the stock
            // LocalActivityManager handles it.
            intent = ApkPluginManager.getInstance().getBundleActivityIntent(intent);
            return super.startActivity(id, intent);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The entry is removed before delivery is attempted, so each request code is consumed
        // once, even if reflection later fails.
        WeakReference<Activity> childRef = ApkPluginManager.getInstance().mChildRequests.get(requestCode);
        ApkPluginManager.getInstance().mChildRequests.remove(requestCode);
        Activity child = childRef != null ? childRef.get() : null;
        // A cleared weak reference, a missing entry, or an entry pointing at this tab activity
        // itself all give null, and in those cases nothing is delivered and super is not called.
        Activity parent = child != null && child != this ? child : null;
        if (parent != null) {
            try {
                Method method = ReflectUtils.getPrivateMethod(Activity.class,
                        "onActivityResult",
                        new Class[] { int.class, int.class, Intent.class });
                method.setAccessible(true);
                // The bundle is looked up by the child's package name, so its dex class loader can
                // unmarshal Parcelable extras defined by plugin classes.
                ApkPluginManager.BundleInfo bundleInfo = ApkPluginManager.getInstance().getBundleFromPackageName(parent.getPackageName());
                if (data != null && bundleInfo != null && bundleInfo.dexClassLoader != null) {
                    data.setExtrasClassLoader(bundleInfo.dexClassLoader);
                }
                // The reflective call reaches the protected Activity.onActivityResult of the
                // child, which a normal call from this class could not do.
                method.invoke(parent, requestCode, resultCode, data);
            } catch (Exception e) {
                // Reflection or callback failures are printed and not rethrown, so the tab
                // activity keeps running.
                e.printStackTrace();
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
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
