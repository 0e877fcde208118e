/*
 * Posts system notifications for bundle downloads and for bundles that can be upgraded. Each
 * service alias gets one random download-notification ID, kept in a static map. Progress updates
 * for an alias are throttled to one every five seconds, and hiding the notification resets the
 * throttle so the next show posts at once. Upgrade notifications use the fixed ID 1000, so each
 * one replaces the last. Tapping an upgrade notification opens DialogActivity with the aliases,
 * bundle paths and upgrade flag as extras.
 */
package com.huawei.hae.mcloud.rt.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.Formatter;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.activity.DialogActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class BundleNotificationHelper {
    private static final String TAG = "runtime";
    /**
     * Seeded from the clock. IDs drawn from it fall in 0..999.
     */
    private static final Random ID_RANDOM = new Random(System.currentTimeMillis());
    /**
     * Holds the last post time per alias, in milliseconds. A missing value or 0 lets the next show
     * post immediately.
     */
    private static Map<String, Long> mPreviousTimeMap = new HashMap<String, Long>();
    private static Map<String, Integer> mNotificationIDMap = new HashMap<String, Integer>();

    /**
     * Synchronized because both static maps are plain HashMaps shared by every caller.
     */
    public static synchronized void showDownloadBundleNotification(MCloudRunTime application, String serviceAlias, boolean show, long total, long progress) {
        Context context = application.getAndroidContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Integer notificationID = mNotificationIDMap.get(serviceAlias);
        if (notificationID == null) {
            // The ID is created on first use, even by a hide call, and is reused for that alias
            // afterwards.
            notificationID = ID_RANDOM.nextInt(1000);
            mNotificationIDMap.put(serviceAlias, notificationID);
        }

        if (!show) {
            // Resetting to 0 makes the next show for this alias pass the 5000 ms throttle.
            mPreviousTimeMap.put(serviceAlias, Long.valueOf(0L));
            notificationManager.cancel(notificationID);
            return;
        }

        long previousTime = mPreviousTimeMap.get(serviceAlias) == null ? 0L : mPreviousTimeMap.get(serviceAlias);
        long currentTime = System.currentTimeMillis();
        // Example: after a post at t=10000, a call at t=13000 is dropped (3000 < 5000) and a call
        // at t=15000 is shown. Dropped calls are not queued, so a progress value is lost unless a
        // later call passes.
        if (currentTime - previousTime < 5000L) {  //限制通知刷新频率
            return;
        }

        mPreviousTimeMap.put(serviceAlias, Long.valueOf(currentTime));

        String text = "Download " + serviceAlias;
        int icon = android.R.drawable.sym_def_app_icon;
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Falls back to the default platform icon when the app has no icon or the lookup
            // fails.
            if (info != null && info.applicationInfo.icon != 0) {
                icon = info.applicationInfo.icon;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogTools.getInstance().e(TAG, "can't find packageInfo by its own with: " + application.getAndroidContext().getPackageName() + " in showNotification method", e);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(application.getAndroidContext()).setSmallIcon(icon).setOngoing(false);
        builder.setContentTitle(text);
        builder.setTicker(text);

        // The zero check avoids division by zero. For example, progress 512 of total 2048 gives
        // 25.
        long percent = total == 0L ? 0L : progress * 100 / total;

        builder.setContentText(percent + "%");
        builder.setContentInfo(String.format("%1s/%2s", Formatter.formatFileSize(context, progress), Formatter.formatFileSize(context, total)));
        builder.setProgress((int) total, (int) progress, false);

        Notification notification = builder.build();
        notificationManager.notify(notificationID, notification);
    }

    public static void showUpgradeNotification(Context context, String[] serviceAliasArray, String[] bundlePath, boolean upgrade) {
        // A null or empty alias list posts nothing and leaves any earlier upgrade notification in
        // place.
        if (serviceAliasArray == null || serviceAliasArray.length <= 0) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the previous upgrade notification before the new one is posted under the same
        // ID.
        notificationManager.cancel(1000);

        StringBuffer serviceAliasBuffer = new StringBuffer();
        int size = serviceAliasArray.length;
        // Joins the aliases with commas and no spaces, so {A, B, C} becomes "A,B,C". The last
        // element is appended after the loop so no trailing comma is added.
        for(int i = 0; i < size - 1; i++) {
            serviceAliasBuffer.append(serviceAliasArray[i]);
            serviceAliasBuffer.append(",");
        }
        serviceAliasBuffer.append(serviceAliasArray[size -1]);

        String serviceAliasMsg = serviceAliasBuffer.toString();
        String text = "";
        if (upgrade) {
            text = serviceAliasMsg + " bundle have new version, please upgrade it.";
        } else {
            text = serviceAliasMsg + " bundle hava a new version, please download it.";
        }

        int icon = android.R.drawable.sym_def_app_icon;
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null && info.applicationInfo.icon != 0) {
                icon = info.applicationInfo.icon;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogTools.getInstance().e(TAG, "showNotification  have an exception: ", e);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(icon).setOngoing(false);
        builder.setContentTitle("Upgrade Bundles");
        builder.setContentInfo(text);
        builder.setTicker(text);


        Intent resultIntent = new Intent(context, DialogActivity.class);
        resultIntent.putExtra("upgrade", upgrade);
        resultIntent.putExtra("serviceAlias", serviceAliasArray);
        resultIntent.putExtra("bundlePath", bundlePath);
        // Putting the alias list in the action makes intents for different alias sets distinct
        // when PendingIntents are matched. With FLAG_UPDATE_CURRENT, a repeat for the same set
        // replaces the earlier extras.
        resultIntent.setAction("com.huawei.hae." + serviceAliasMsg);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        notificationManager.notify(1000, builder.build());
    }
}
