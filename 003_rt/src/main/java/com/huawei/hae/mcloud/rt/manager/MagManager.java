/*
 * Resolves the host URL for the gateway service. setMagEnvironment reads two host values from the
 * host app's manifest meta-data into static fields. getHostUrl picks between those values using
 * the stored shared preferences and the uniportal flag, falling back to built-in default URLs. The
 * static fields are shared by every instance, so if getHostUrl runs before setMagEnvironment, it
 * sees both hosts as null and returns a default.
 */
package com.huawei.hae.mcloud.rt.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.apkplugin.Plugin;
import com.huawei.hae.mcloud.rt.utils.SPUtils;

import java.util.Map;

public class MagManager {

    private static final String TAG = "MagManager";

    private static final String ENV_URL_INTERNAL_KEY = "com.huawei.hae.mcloud.domain.internal";

    private static final String ENV_URL_EXTERNAL_KEY = "com.huawei.hae.mcloud.domain.external";

    private static final String DEFAULT_UMAG_URL = "http://mobile.example/mcloud/umag";

    private static final String DEFAULT_MAG_URL = "http://mobile.example/mcloud/mag";

    /**
     * Static, but written by the instance method setMagEnvironment and read by the static
     * getHostUrl.
     */
    private static String umagHost = null;

    private static String magHost = null;

    public void setMagEnvironment(MCloudRunTime application) {
        PackageInfo pkgInfo = null;
        try {
            Context context = application.getAndroidContext();
            PackageManager pm = context.getPackageManager();
            pkgInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            application.getLogTool().e(TAG, "setMagEnvironment  have an exception: ", e);
        }
        if (pkgInfo != null) {
            // Only NameNotFoundException is caught above, so the app must declare meta-data; a
            // null Bundle here would throw.
            Bundle metaData = pkgInfo.applicationInfo.metaData;
            // The external key fills umagHost and the internal key fills magHost; a missing key
            // leaves that host null.
            umagHost = metaData.getString(ENV_URL_EXTERNAL_KEY, null);
            magHost = metaData.getString(ENV_URL_INTERNAL_KEY, null);
        }
    }

    public static String getHostUrl() {
        String hostUrl = null;
        Map<String, ?> spMap = SPUtils.getAll(Plugin
                .getContainerApplication());
        // With no stored preferences, the uniportal flag is not consulted.
        if (spMap == null || spMap.size() == 0) {
            // no stored preferences: prefer the internal host, then the external one
            hostUrl = magHost == null ? umagHost : magHost;
            // Example: if both hosts are null, DEFAULT_MAG_URL is returned.
            return hostUrl == null ? DEFAULT_MAG_URL : hostUrl;
        }
        // Decides which host applies: true selects umagHost, false selects magHost.
        boolean isUniportal = SPUtils.isUniportal(Plugin
                .getContainerApplication());
        // fall back to the default url when the host for the current mode is missing
        if (umagHost == null && isUniportal) {
            hostUrl = DEFAULT_UMAG_URL;
        } else if (magHost == null && !isUniportal) {
            hostUrl = DEFAULT_MAG_URL;
        } else {
            // Example: in uniportal mode with umagHost set, umagHost is returned even when magHost
            // is null.
            hostUrl = isUniportal ? umagHost : magHost;
        }
        return hostUrl;
    }
}
