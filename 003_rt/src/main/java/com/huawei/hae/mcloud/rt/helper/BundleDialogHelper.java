/*
 * Starts DialogActivity in two modes. showUpgradeBundleDialog gathers downloaded upgrade bundles
 * from shared preferences and passes their aliases and paths as parallel arrays.
 * showDownloadBundleWarningDialog passes one alias together with the callback's binder so the
 * activity can reply. Both start the activity from the runtime's Android context and add a
 * new-task flag.
 */
package com.huawei.hae.mcloud.rt.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.activity.DialogActivity;
import com.huawei.hae.mcloud.rt.mbus.mbusrouter.service.IBusRouterCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 运行时的提示框：已下载升级的安装提示、非wifi下载提示（由{@link DialogActivity}显示）.
 */
public class BundleDialogHelper {

    /**
     * Both static flags start true and are only read in this class; nothing here changes them.
     */
    private static boolean sShowUpgradeBundleMessage = true;

    private static boolean sShowDownloadBundleWithoutWifiDialog = true;

    private final MCloudRunTime mApplication;

    public BundleDialogHelper(MCloudRunTime application) {
        mApplication = application;
    }

    public static boolean isShowUpgradeBundleMessage() {
        return sShowUpgradeBundleMessage;
    }

    public static boolean isShowDownloadBundleWithoutWifiDialog() {
        return sShowDownloadBundleWithoutWifiDialog;
    }

    /**
     * 提示安装已下载的升级bundle（下载结果记录在 mcloud_downloaded_bundle_share_preferences）.
     */
    public void showUpgradeBundleDialog() {
        SharedPreferences spf = mApplication.getAndroidContext().getSharedPreferences(
                "mcloud_downloaded_bundle_share_preferences", Context.MODE_PRIVATE);
        List<String> aliases = new ArrayList<String>();
        List<String> paths = new ArrayList<String>();
        // Each entry maps an alias to its downloaded path. Only aliases that the global data
        // manager lists as upgraded are offered.
        for (Map.Entry<String, ?> entry : spf.getAll().entrySet()) {
            if (mApplication.getGlobalDataManager().containsUpgradedBundleSet(entry.getKey())) {
                aliases.add(entry.getKey());
                // String.valueOf keeps the two lists aligned even when a stored value is null,
                // which becomes the text null.
                paths.add(String.valueOf(entry.getValue()));
            }
        }
        // With nothing to install, no dialog is shown.
        if (aliases.isEmpty()) {
            return;
        }
        Intent intent = new Intent(mApplication.getAndroidContext(), DialogActivity.class);
        intent.putExtra("upgrade", true);
        intent.putExtra("serviceAlias", aliases.toArray(new String[0]));
        intent.putExtra("bundlePath", paths.toArray(new String[0]));
        // The activity is started from the runtime's Android context rather than from an activity,
        // hence the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mApplication.getAndroidContext().startActivity(intent);
    }

    /**
     * 非wifi网络下询问是否下载bundle，结果经callback返回.
     */
    public void showDownloadBundleWarningDialog(String serviceAlias, boolean forceInstall, IBusRouterCallback callback) {
        Intent intent = new Intent(mApplication.getAndroidContext(), DialogActivity.class);
        intent.putExtra("downloadWarning", true);
        intent.putExtra("serviceAlias", new String[] {serviceAlias});
        intent.putExtra("forceInstall", forceInstall);
        Bundle extras = new Bundle();
        // The callback travels as a raw binder inside the extras bundle so the activity can call
        // back across components; a missing callback is put as null.
        extras.putBinder("callback", callback != null ? callback.asBinder() : null);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mApplication.getAndroidContext().startActivity(intent);
    }
}
