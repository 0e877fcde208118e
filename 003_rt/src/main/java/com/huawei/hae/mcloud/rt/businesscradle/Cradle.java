/*
 * Keeps process-wide host state in one eagerly created singleton, plus static listener sets. The
 * host Applications register it for activity lifecycle callbacks. It tracks the most recently
 * resumed activity through a weak reference, and onActivityDestroyed clears that reference only
 * when the destroyed activity is the one tracked. The permission listener sets are copy-on-write,
 * so they can be iterated while listeners are being added.
 */
package com.huawei.hae.mcloud.rt.businesscradle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.huawei.hae.mcloud.rt.utils.PermissionUtils;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 宿主（Cradle）的全局状态：插件SharedPreferences的共享方式、权限结果监听器，
 * 以及宿主中当前位于前台的Activity.
 */
public class Cradle implements Application.ActivityLifecycleCallbacks {

    private static final Cradle sInstance = new Cradle();

    /**
     * Copy-on-write sets make iteration safe during changes, and adding a listener that is already
     * present has no effect.
     */
    private static final Set<PermissionUtils.PermissionsResultListener> sPermissionsResultListeners =
            new CopyOnWriteArraySet<PermissionUtils.PermissionsResultListener>();

    private static final Set<PermissionUtils.PermissionResultListener> sPermissionResultListeners =
            new CopyOnWriteArraySet<PermissionUtils.PermissionResultListener>();

    /**
     * true时插件与宿主共用SharedPreferences文件，否则插件使用自己数据目录下的文件.
     */
    private boolean mMixSharedPreferences = false;

    /**
     * Weak, so this singleton does not keep the tracked activity in memory.
     */
    private WeakReference<Activity> mTopActivity;

    public static Cradle getInstance() {
        return sInstance;
    }

    public boolean isMixSharedPreferences() {
        return mMixSharedPreferences;
    }

    /**
     * Returns the live set, not a copy; changes made through it are seen by every user.
     */
    public static Set<PermissionUtils.PermissionsResultListener> getPermissionsResultListener() {
        return sPermissionsResultListeners;
    }

    public static Set<PermissionUtils.PermissionResultListener> getPermissionResultListener() {
        return sPermissionResultListeners;
    }

    /**
     * Null listeners are ignored, so iteration never meets a null.
     */
    public static void addPermissionsResultListener(PermissionUtils.PermissionsResultListener listener) {
        if (listener != null) {
            sPermissionsResultListeners.add(listener);
        }
    }

    public static void addPermissionResultListener(PermissionUtils.PermissionResultListener listener) {
        if (listener != null) {
            sPermissionResultListeners.add(listener);
        }
    }

    /**
     * 宿主中最近一个resumed且未销毁的Activity.
     */
    public Activity getTopActivity() {
        // Null if no activity has resumed yet, the reference was cleared, or the activity was
        // collected.
        return mTopActivity != null ? mTopActivity.get() : null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Replaced on every resume; pausing does not clear it, so a paused activity stays on top
        // until another resumes or it is destroyed.
        mTopActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compared by identity, so destroying an activity that is not on top leaves the reference
        // in place.
        if (getTopActivity() == activity) {
            mTopActivity = null;
        }
    }

    /**
     * Only resume and destroy change state; the remaining callbacks are required by the interface.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
