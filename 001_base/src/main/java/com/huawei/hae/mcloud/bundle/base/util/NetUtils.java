/*
 * Reports whether the device has a connected active network; it needs AppUtils.init to have run,
 * because it reads the system service through that context.
 */
package com.huawei.hae.mcloud.bundle.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 *
 */
public class NetUtils {

    private NetUtils() {
    }

    /**
     * 当前是否有可用网络
     */
    public static boolean isAvailableNetwork() {
        ConnectivityManager cm = (ConnectivityManager) AppUtils.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service means no network.
        if (null == cm) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return null != info && info.isConnected();
    }
}
