package com.huawei.hae.mcloud.rt.pluginloader;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;

import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;

import java.util.List;

/**
 * Mercury 为插件框架提供启动Activity、Service等组件的入口。
 * Mercury需要在Application上下文内初始化。
 *
 * @deprecated 不再建议使用{@link Mercury}，建议使用{@link ApkPluginManager}代替
 */
@Deprecated
@SuppressWarnings({"unused", "deprecation", "WeakerAccess"})
public class Mercury {
    // Kept as a thin wrapper: every call delegates to ApkPluginManager or PluginUtils, or is a
    // fixed no-op.
    public static final String TAG = Mercury.class.getSimpleName();
    private static final Mercury sInstance = new Mercury();

    private Context mContext;
    private ApkPluginManager mBundleManager;
    private boolean mIsMixSharedPreferences = false;

    /**
     * 获取{@link Mercury}单例
     * @return 单例
     */
    public static Mercury getInstance() {
        return sInstance;
    }

    /**
     * 初始化{@link Mercury}。注意此方法需要在Application上下文中调用
     * @param context 一般为Application
     */
    public void init(Context context) {
        // Throws ClassCastException if the application context is not an Application. Until init
        // runs, mContext and mBundleManager are null and the methods that use them fail.
        Application app = (Application) context.getApplicationContext();
        mContext = app;
        mBundleManager = ApkPluginManager.getInstance();
    }

    /**
     * 判断插件是否在后台加载，始终返回true。
     * @return 始终返回true.
     */
    public boolean isLoadBundleInBackground() {
        return true;
    }

    public void enableLoadBundleInBackground() {
    }

    public boolean isMixSharedPreferences() {
        return mIsMixSharedPreferences;
    }

    // One-way switch; nothing here turns it back off.
    public void useMixSharedPreferences() {
        mIsMixSharedPreferences = true;
    }

    /**
     * 获取容器中已经安装的插件列表。
     * @return {List<BundleInfo>}更多插件信息，请参见{@link ApkPluginManager.BundleInfo}
     */
    public List<ApkPluginManager.BundleInfo> getInstalledBundles() {
        return mBundleManager.getInstalledBundles();
    }

    /**
     * 返回已安装插件的ActivityInfo。
     *
     * @param intent 目标action
     * @return <code>ActivityInfo</code>
     */
    public ActivityInfo resolveActivityInfo(Intent intent) {
        if (null == intent) {
            return null;
        }

        ComponentName component = intent.getComponent();
        // An explicit component wins over the intent's package. Info is returned only when a
        // component is set, because lookup is by class name.
        String packageName = component != null ? component.getPackageName() : intent.getPackage();
        ApkPluginManager.BundleInfo bundleInfo = mBundleManager.getBundleFromPackageName(packageName);

        ActivityInfo activityInfo = null;
        if (bundleInfo != null && component != null) {
            activityInfo = bundleInfo.mActivityInfo.get(component.getClassName());
        }

        return activityInfo;
    }

    /**
     * 启动Bundle插件的Activity(需指定RequestCode)
     *
     * @param activity    <code>Activity</code>
     * @param intent      带有Bundle Activity组件信息的<code>Intent</code>
     * @param requestCode 请求码
     * @return 启动成功返回true, 或返回false
     */
    public boolean startBundleActivityForResult(Activity activity, Intent intent, int requestCode) {
        // Falls back to a normal activity start when the plugin path fails, so this always returns
        // true unless the fallback throws.
        boolean result = PluginUtils.startActivityForResult(activity, intent, requestCode);
        if (!result) {
            activity.startActivityForResult(intent, requestCode);
            result = true;
        }

        return result;
    }

    /**
     * 启动Bundle插件的Activity
     *
     * @param context <code>Context</code>
     * @param intent  带有Bundle Activity组件信息的<code>Intent</code>
     * @return 启动成功返回true, 或返回false
     */
    public boolean startBundleActivity(Context context, Intent intent) {
        boolean result = PluginUtils.startActivity(context, intent);
        if (!result) {
            context.startActivity(intent);
            result = true;
        }

        return result;
    }

    /**
     * 获取Activity容器Intent
     *
     * @param intent Activity组件的<code>Intent</code>
     * @return 被代理的Activity容器启动{@link Intent}
     */
    public Intent getBundleActivityIntent(Intent intent) {
        return ApkPluginManager.getInstance().getBundleActivityIntent(intent);
    }

    /**
     * 获取Service容器Intent
     *
     * @param intent Service组件的<code>Intent</code>
     * @return 被代理的Service容器启动{@link Intent}
     */
    public Intent getBundleServiceIntent(Intent intent) {
        return ApkPluginManager.getInstance().getBundleServiceIntent(intent);
    }

    /**
     * 启动Bundle插件的Service
     *
     * @param intent 带有Bundle Service组件信息的<code>Intent</code>
     * @return If the service is being started or is already running, and the caller has
     * permission to see it, then a {@link ComponentName} is returned that is
     * the service that was started; otherwise returns {@code null}.
     */
    public ComponentName startBundleService(Intent intent) {
        // A null result from the plugin path means the intent was not handled as a plugin service,
        // so the platform startService is tried.
        ComponentName componentName = PluginUtils.startService(mContext, intent);
        if (componentName == null) {
            componentName = mContext.startService(intent);
        }

        return componentName;
    }

    /**
     * 绑定Bundle插件的Service
     *
     * @param service <code>Intent</code>
     * @param conn    <code>ServiceConnection</code>
     * @param flags   See Eg. {@link Context#BIND_AUTO_CREATE}, {@link Context#BIND_DEBUG_UNBIND},
     *                {@link Context#BIND_NOT_FOREGROUND}, {@link Context#BIND_ABOVE_CLIENT},
     *                {@link Context#BIND_ALLOW_OOM_MANAGEMENT}, or {@link Context#BIND_WAIVE_PRIORITY}
     * @return 绑定成功返回true, 或返回false
     */
    public boolean bindBundleService(Intent service, ServiceConnection conn, int flags) {
        boolean result = PluginUtils.bindService(mContext, service, conn, flags);
        if (!result) {
            result = mContext.bindService(service, conn, flags);
        }

        return result;
    }

    /**
     * 解绑Bundle Service
     *
     * @param conn <code>ServiceConnection</code>
     * @return 始终返回true
     */
    public boolean unbindBundleService(ServiceConnection conn) {
        // The result of unbinding is not checked; true is returned in every case.
        PluginUtils.unbindService(mContext, conn);

        return true;
    }

    /**
     * 停止Bundle Service
     *
     * @param intent 指向停止Service的<code>Intent</code>
     * @return 停止成功返回true, 或返回false
     */
    public boolean stopBundleService(Intent intent) {
        boolean result = PluginUtils.stopService(mContext, intent);
        if (!result) {
            result = mContext.stopService(intent);
        }

        return result;
    }

    /**
     * 未实现，始终返回false
     */
    public boolean startBundle(String applicationName) {
        return false;
    }

    /**
     * 未实现，始终返回false
     *
     * @param applicationName <code>Bundle Application</code>
     * @return 始终返回false
     */
    public boolean stopBundle(String applicationName) {
        return false;
    }

    public void setIndependentProcessBundleEnable(boolean enable) {
    }

    /**
     * 未实现，不做任何处理
     *
     * @param applicationName   <code>Bundle Application</code>
     * @param process           进程名
     */
    public void forceBundleProcess(String applicationName, String process) {
    }
}
