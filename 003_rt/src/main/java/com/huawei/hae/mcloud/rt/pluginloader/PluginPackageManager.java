/*
 * PackageManager for plugins that shares the host's package-manager binder and Context, but
 * answers getXml from a loaded bundle's own Resources and falls back to the normal lookup for
 * packages that are not plugins.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.app.ApplicationPackageManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.utils.ReflectUtils;

/**
 * 插件使用的PackageManager：与宿主的PackageManager共用同一个Context和IPackageManager(已被PackageManagerProxy代理)，
 * 插件包内的XML资源(如FileProvider的paths meta-data)从插件自己的Resources中读取。
 */
public class PluginPackageManager extends ApplicationPackageManager {
    private static final String TAG = "PluginPackageManager";

    public PluginPackageManager(PackageManager packageManager) {
        // ApplicationPackageManager的构造参数ContextImpl不可见，构造后再从宿主的PackageManager复制
        super(null, ReflectUtils.getValue(packageManager, "mPM"));
        // The field is set through ApplicationPackageManager.class because mContext is declared
        // there and not on this subclass.
        ReflectUtils.setValue(ApplicationPackageManager.class, this, "mContext",
                ReflectUtils.getValue(packageManager, "mContext"));
    }

    @Override
    public XmlResourceParser getXml(String packageName, int resid, ApplicationInfo appInfo) {
        ApkPluginManager.BundleInfo bundleInfo = ApkPluginManager.getInstance().getBundleFromPackageName(packageName);
        // A loaded bundle is served from its own Resources and appInfo is ignored. A failed read
        // returns null instead of trying the host, so a bad resid for a plugin yields null.
        if (bundleInfo != null && bundleInfo.resources != null) {
            try {
                return bundleInfo.resources.getXml(resid);
            } catch (Exception e) {
                LogTools.getInstance().e(TAG, "getXml from bundle " + packageName + " have an exception:", e);
                return null;
            }
        }
        return super.getXml(packageName, resid, appInfo);
    }
}
