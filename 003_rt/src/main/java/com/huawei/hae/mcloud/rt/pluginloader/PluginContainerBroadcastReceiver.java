/*
 * Receiver that fans broadcasts out to the plugin receivers added with addReceiver. onReceive
 * copies the list under its lock and matches each entry's IntentFilter against the intent. For
 * every loaded bundle it creates a new receiver through the dex class loader and calls it with a
 * copy of the intent. removeReceiver drops entries by package and class name.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.huawei.hae.mcloud.bundle.log.LogTools;

import java.util.ArrayList;
import java.util.List;

/**
 * BroadcastReceiver容器：在宿主进程中以插件Receiver的IntentFilter注册，
 * 收到广播后由插件的ClassLoader创建匹配的插件Receiver并转交广播。
 */
public class PluginContainerBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "PluginContainerBroadcastReceiver";

    private final List<ResolveInfo> mReceivers = new ArrayList<ResolveInfo>();

    public void addReceiver(ResolveInfo resolveInfo) {
        synchronized (mReceivers) {
            mReceivers.add(resolveInfo);
        }
    }

    public void removeReceiver(String packageName, String receiverName) {
        synchronized (mReceivers) {
            // Iterates backwards so removing by index never skips the following entry; every
            // matching duplicate is removed.
            for (int i = mReceivers.size() - 1; i >= 0; i--) {
                ResolveInfo resolveInfo = mReceivers.get(i);
                if (resolveInfo.activityInfo.name.equals(receiverName)
                        && resolveInfo.activityInfo.packageName.equals(packageName)) {
                    mReceivers.remove(i);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List<ResolveInfo> receivers;
        synchronized (mReceivers) {
            // A snapshot, so plugin code runs without the lock held and adds or removes during
            // dispatch cannot disturb the loop.
            receivers = new ArrayList<ResolveInfo>(mReceivers);
        }

        for (ResolveInfo resolveInfo : receivers) {
            // IntentFilter.match returns a negative code when the intent does not match.
            if (resolveInfo.filter.match(context.getContentResolver(), intent, false, TAG) < 0) {
                continue;
            }

            String packageName = resolveInfo.activityInfo.packageName;
            ApkPluginManager.BundleInfo bundleInfo = ApkPluginManager.getInstance().getBundleFromPackageName(packageName);
            if (bundleInfo == null || bundleInfo.dexClassLoader == null) {
                // 插件尚未加载(仅注册了静态Receiver)，广播不转交
                LogTools.getInstance().w(TAG, "bundle " + packageName + " not loaded, drop broadcast " + intent.getAction());
                continue;
            }

            try {
                String className = ApkPluginManager.getInstance().getPluginFullPath(packageName, resolveInfo.activityInfo.name);
                // A new receiver instance is created for each broadcast, so instance fields carry
                // nothing from one broadcast to the next.
                BroadcastReceiver receiver = (BroadcastReceiver) bundleInfo.dexClassLoader.loadClass(className).newInstance();
                // Each plugin receiver gets its own copy, so its class loader setting or changes
                // cannot affect the others.
                Intent pluginIntent = new Intent(intent);
                pluginIntent.setExtrasClassLoader(bundleInfo.dexClassLoader);
                Context pluginContext = bundleInfo.app != null ? bundleInfo.app : context;
                receiver.onReceive(pluginContext, pluginIntent);
            } catch (Exception e) {
                LogTools.getInstance().e(TAG, "dispatch broadcast to " + resolveInfo.activityInfo.name + " have an exception:", e);
            }
        }
    }
}
