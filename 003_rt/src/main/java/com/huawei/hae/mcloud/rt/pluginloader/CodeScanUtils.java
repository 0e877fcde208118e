/*
 * Looks up Context.registerReceiver(BroadcastReceiver, IntentFilter) and
 * Context.sendBroadcast(Intent) once, when the class loads, and afterwards calls them
 * reflectively. Method.invoke dispatches to the given context's own implementation. Every failure,
 * including a failed lookup, is logged and swallowed.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 通过反射注册广播接收器和发送广播的工具类
 */
public abstract class CodeScanUtils {

    /**
     * Stays null if the lookup failed. Later calls then throw inside their own try and are logged.
     */
    private static Method sMethodRegisterReceiver = null;
    private static Method sMethodSendBroadcast = null;

    static {
        try {
            sMethodRegisterReceiver = Context.class.getDeclaredMethod("registerReceiver",
                    BroadcastReceiver.class, IntentFilter.class);
            sMethodSendBroadcast = Context.class.getDeclaredMethod("sendBroadcast",
                    Intent.class);
        } catch (Exception e) {
            Log.e("ApkLoaderUtils", "failed to found broadcast method", e);
        }
    }

    public static Intent registerReceiverSafe(Context context, BroadcastReceiver receiver,
                                              IntentFilter filter) {
        try {
            // Returns what registerReceiver returns, or null when the reflective call fails.
            return (Intent) sMethodRegisterReceiver.invoke(context, receiver, filter);
        } catch (Exception e) {
            Log.e("ApkLoaderUtils", "failed to registerReceiver", e);
        }
        return null;
    }

    public static void sendBroadcastSafe(Context context, Intent intent) {
        try {
            // On failure the broadcast is not sent; the caller gets no signal apart from the log
            // entry.
            sMethodSendBroadcast.invoke(context, intent);
        } catch (Exception e) {
            Log.e("ApkLoaderUtils", "failed to sendBroadcast", e);
        }
    }
}
