/*
 * Bundle kind for a separately installed app. It reports the EXTERNAL index, addresses each
 * service with a remoteapp URL that carries its package name, and launches through the package
 * manager's launch intent.
 */
package com.huawei.hae.mcloud.rt.data;

import android.content.Intent;
import android.net.Uri;

import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.mbus.access.BundleInfoFactory;

/**
 * 外链bundle：独立安装的应用，通过其MBusAccessProviderService跨进程提供服务.
 */
public class ExternalBundle extends BaseBundle {

    public ExternalBundle(MCloudRunTime application) {
        super(application);
    }

    @Override
    public int getBundleType() {
        return BundleType.EXTERNAL.getIndex();
    }

    @Override
    public String buildActionURL(String serviceAlias) {
        return new Uri.Builder().scheme(BundleInfoFactory.SCHEME).authority(BundleInfoFactory.TYPE_REMOTE_APP)
                .appendPath(serviceAlias)
                .appendQueryParameter("package", mPackageName)
                .build().toString();
    }

    @Override
    public Intent getBundleLaunchIntent() {
        // The package manager returns null when the package is not installed or has no launcher
        // activity.
        return mApplication.getAndroidContext().getPackageManager().getLaunchIntentForPackage(mPackageName);
    }
}
