/*
 * Bundle kind for a plugin apk loaded inside the runtime. It reports the INTERNAL index, uses the
 * local action URL form it shares with lib bundles, and launches through a MAIN/LAUNCHER intent
 * limited to its package.
 */
package com.huawei.hae.mcloud.rt.data;

import android.content.Intent;

import com.huawei.hae.mcloud.rt.MCloudRunTime;

/**
 * 内链bundle：由插件框架在运行时中加载的apk，可同时提供界面和服务.
 */
public class InternalBundle extends BaseBundle {

    public InternalBundle(MCloudRunTime application) {
        super(application);
    }

    @Override
    public int getBundleType() {
        return BundleType.INTERNAL.getIndex();
    }

    @Override
    public String buildActionURL(String serviceAlias) {
        return buildLocalActionURL(serviceAlias);
    }

    /**
     * 插件的启动Activity，由插件框架解析.
     */
    @Override
    public Intent getBundleLaunchIntent() {
        // No component is set, so the concrete activity is left to whatever resolves the intent.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mPackageName);
    }
}
