/*
 * Host Activity that creates a plugin Activity through the plugin's dex class loader and runs it
 * inside itself. onCreate reads extra_package and extra_class, launches the plugin application if
 * needed and instantiates the target class. It then attaches the target by reflection with this
 * container as parent, applies the plugin theme, runs its onCreate through the container's
 * Instrumentation and shows its decor view as content. Later lifecycle calls, new intents, saved
 * state, focus, configuration and back presses go to mTargetActivity, which stays null when
 * creation fails. Results are routed by request code through ApkPluginManager.mChildRequests, and
 * a finishing container is handed back for recycling.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Window;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.businesscradle.Cradle;
import com.huawei.hae.mcloud.rt.pluginloader.services.IMainService;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.utils.PermissionUtils;
import com.huawei.hae.mcloud.rt.utils.ReflectUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * Activity容器：由插件的ClassLoader创建Intent指向的插件Activity(extra_package/extra_class/plugin_intent)，
 * 以本容器为parent挂接它，显示它的窗口并转交生命周期、结果和按键；销毁时回收容器。
 */
public class PluginContainerActivity extends Activity {
    private static final String TAG = "PluginContainerActivity";
    /**
     * The plugin Activity's saved state is nested under this key inside the container's own state
     * bundle.
     */
    private static final String KEY_PLUGIN_STATE = "plugin_saved_state";

    /**
     * Null until onCreate succeeds and again after onDestroy; every forwarding method checks it
     * first.
     */
    private Activity mTargetActivity;
    private ApkPluginManager.BundleInfo mBundleInfo;
    private String mPackageName;
    private String mClassName;
    private Resources.Theme mTheme;

    /**
     * Reads Activity's private mInstrumentation field, so the plugin's lifecycle calls go through
     * the same Instrumentation the system uses for this container.
     */
    private Instrumentation getContainerInstrumentation() {
        return ReflectUtils.getValue(this, "mInstrumentation");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, since window features have to be requested before any
        // content is set.
        if (PluginUtils.isUseNoTitle()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String packageName = intent.getStringExtra("extra_package");
        String className = intent.getStringExtra("extra_class");
        // Without either extra there is nothing to load. mPackageName stays null, so onDestroy
        // later skips recycling.
        if (packageName == null || className == null) {
            LogTools.getInstance().e(TAG, "no plugin activity in intent: " + intent);
            finish();
            return;
        }
        mPackageName = packageName;
        // The resolved name is used both to load the class and as the key into the bundle's
        // mActivityInfo map.
        mClassName = ApkPluginManager.getInstance().getPluginFullPath(packageName, className);
        mBundleInfo = ApkPluginManager.getInstance().getBundleFromPackageName(packageName);
        if (mBundleInfo == null) {
            LogTools.getInstance().e(TAG, "bundle not loaded: " + packageName);
            finish();
            return;
        }

        try {
            // The plugin Application is created on first use, with the framework application when
            // one is set, else this Activity's application.
            if (mBundleInfo.app == null) {
                PluginUtils.launchApplication(PluginUtils.getApplication() != null ? PluginUtils.getApplication() : getApplication(), mBundleInfo);
            }

            Intent pluginIntent = intent.getParcelableExtra("plugin_intent");
            // With no forwarded intent, an explicit intent for the plugin class is built instead.
            if (pluginIntent == null) {
                pluginIntent = new Intent().setClassName(packageName, mClassName);
            }
            // Lets the plugin read extras whose classes live only in its dex.
            pluginIntent.setExtrasClassLoader(mBundleInfo.dexClassLoader);

            Activity target = (Activity) mBundleInfo.dexClassLoader.loadClass(mClassName).newInstance();
            // When the bundle declares no ActivityInfo for this class, the container's own
            // mActivityInfo is passed to attach in its place.
            ActivityInfo activityInfo = mBundleInfo.mActivityInfo.get(mClassName);
            attachTargetActivity(target, pluginIntent,
                    activityInfo != null ? activityInfo : (ActivityInfo) ReflectUtils.getValue(this, "mActivityInfo"));

            // 插件Activity的主题
            mTheme = mBundleInfo.resources.newTheme();
            PluginUtils.initializeActivityInfo(target, mTheme, mBundleInfo, activityInfo, mClassName);

            // Only the nested plugin state is restored, with the plugin class loader set so
            // parcelables from the plugin can be read.
            Bundle pluginState = savedInstanceState != null ? savedInstanceState.getBundle(KEY_PLUGIN_STATE) : null;
            if (pluginState != null) {
                pluginState.setClassLoader(mBundleInfo.dexClassLoader);
            }
            // Set before the plugin's onCreate runs; if that throws, the catch resets it to null
            // so later callbacks never reach a half-created Activity.
            mTargetActivity = target;
            getContainerInstrumentation().callActivityOnCreate(target, pluginState);

            // The plugin window's decor view becomes the container's content, so everything on
            // screen is drawn by the plugin Activity.
            setContentView(target.getWindow().getDecorView());
        } catch (Exception e) {
            // Any failure finishes the container. mPackageName is already set at this point, so
            // onDestroy still recycles the container.
            LogTools.getInstance().e(TAG, "create plugin activity " + mClassName + " have an exception:", e);
            mTargetActivity = null;
            finish();
        }
    }

    /**
     * 通过Activity.attach挂接插件Activity：Context为插件Application，parent为本容器，
     * 主线程、Instrumentation和窗口Token沿用容器的。attach的参数随系统版本变化，按类型填写。
     */
    private void attachTargetActivity(Activity target, Intent pluginIntent, ActivityInfo activityInfo) throws Exception {
        Method attach = null;
        // Picks the declared attach overload with the most parameters; when two overloads tie, the
        // first one found is kept.
        for (Method method : Activity.class.getDeclaredMethods()) {
            if ("attach".equals(method.getName())
                    && (attach == null || method.getParameterTypes().length > attach.getParameterTypes().length)) {
                attach = method;
            }
        }
        if (attach == null) {
            throw new NoSuchMethodException("Activity.attach");
        }
        attach.setAccessible(true);

        // Falls back to the container's application when the plugin application was not created.
        Application application = mBundleInfo.app != null ? mBundleInfo.app : getApplication();
        Class<?>[] types = attach.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean tokenSet = false;
        boolean idSet = false;
        // Each parameter is filled by its type, and types not listed stay null. Only the first
        // IBinder gets the container's token and only the first String gets mClassName. Every int,
        // boolean and long gets 0 or false. Example: parameters (Context, ActivityThread,
        // Instrumentation, IBinder, int, Application, Intent, ActivityInfo, CharSequence,
        // Activity, String) get the plugin app, main thread, container instrumentation, token, 0,
        // plugin app, pluginIntent, activityInfo, container title, this and mClassName.
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (type == Context.class) {
                args[i] = application;
            } else if ("android.app.ActivityThread".equals(type.getName())) {
                args[i] = ReflectUtils.getValue(this, "mMainThread");
            } else if (type == Instrumentation.class) {
                args[i] = getContainerInstrumentation();
            } else if (type == IBinder.class && !tokenSet) {
                args[i] = ReflectUtils.getValue(this, "mToken");
                tokenSet = true;
            } else if (type == Application.class) {
                args[i] = application;
            } else if (type == Intent.class) {
                args[i] = pluginIntent;
            } else if (type == ActivityInfo.class) {
                args[i] = activityInfo;
            } else if (type == CharSequence.class) {
                args[i] = getTitle();
            } else if (type == Activity.class) {
                args[i] = this;
            } else if (type == String.class && !idSet) {
                args[i] = mClassName;
                idSet = true;
            } else if (type == Configuration.class) {
                args[i] = getResources().getConfiguration();
            } else if (type == int.class) {
                args[i] = 0;
            } else if (type == boolean.class) {
                args[i] = false;
            } else if (type == long.class) {
                args[i] = 0L;
            }
        }
        attach.invoke(target, args);
    }

    @Override
    protected void onRestart() {
        // Start-side callbacks run the container first and then the plugin.
        super.onRestart();
        if (mTargetActivity != null) {
            getContainerInstrumentation().callActivityOnRestart(mTargetActivity);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mTargetActivity != null) {
            getContainerInstrumentation().callActivityOnStart(mTargetActivity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTargetActivity != null) {
            getContainerInstrumentation().callActivityOnResume(mTargetActivity);
        }
    }

    @Override
    protected void onPause() {
        // Pause and stop reverse that order: the plugin is called first, then the container.
        if (mTargetActivity != null) {
            getContainerInstrumentation().callActivityOnPause(mTargetActivity);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mTargetActivity != null) {
            getContainerInstrumentation().callActivityOnStop(mTargetActivity);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mTargetActivity != null) {
            // Exceptions from the plugin's onDestroy are only logged, so recycling and
            // super.onDestroy still run.
            try {
                getContainerInstrumentation().callActivityOnDestroy(mTargetActivity);
            } catch (Exception e) {
                LogTools.getInstance().e(TAG, "destroy plugin activity " + mClassName + " have an exception:", e);
            }
            mTargetActivity = null;
        }

        // 回收Activity容器
        if (mPackageName != null && isFinishing()) {
            boolean isIndependentProcess = ApkPluginManager.isIndependentProcessPlugin(mPackageName);
            IMainService mainService = ApkPluginManager.getInstance().getMainService();
            try {
                if (mainService != null) {
                    mainService.recycleActivityContainer(mPackageName, mClassName, isIndependentProcess);
                } else {
                    ApkPluginManager.getInstance().recycleActivityContainer(mPackageName, mClassName, isIndependentProcess);
                }
            } catch (RemoteException e) {
                LogTools.getInstance().e(TAG, "recycleActivityContainer have a remote exception:", e);
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a forwarded plugin_intent reaches the plugin; a new intent without it is handled by
        // the container alone.
        Intent pluginIntent = intent.getParcelableExtra("plugin_intent");
        if (mTargetActivity != null && pluginIntent != null) {
            pluginIntent.setExtrasClassLoader(mBundleInfo.dexClassLoader);
            getContainerInstrumentation().callActivityOnNewIntent(mTargetActivity, pluginIntent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTargetActivity != null) {
            // The plugin's state goes into its own bundle so its keys cannot clash with the
            // container's window state.
            Bundle pluginState = new Bundle();
            getContainerInstrumentation().callActivityOnSaveInstanceState(mTargetActivity, pluginState);
            outState.putBundle(KEY_PLUGIN_STATE, pluginState);
        }
    }

    /**
     * 窗口内容属于插件Activity，由插件Activity恢复自己的状态
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // A missing nested bundle, as when the plugin failed to create, leaves nothing to restore.
        Bundle pluginState = savedInstanceState.getBundle(KEY_PLUGIN_STATE);
        if (mTargetActivity != null && pluginState != null) {
            pluginState.setClassLoader(mBundleInfo.dexClassLoader);
            getContainerInstrumentation().callActivityOnRestoreInstanceState(mTargetActivity, pluginState);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mTargetActivity != null) {
            mTargetActivity.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mTargetActivity != null) {
            mTargetActivity.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // The container's default back handling runs only when no plugin Activity is attached.
        if (mTargetActivity != null) {
            mTargetActivity.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onChildTitleChanged(Activity childActivity, CharSequence title) {
        // The plugin's title changes arrive here as a child's and become the container's title.
        setTitle(title);
    }

    /**
     * 插件Activity(子Activity)启动Activity：记下请求码对应的子Activity，由容器代为启动，结果在onActivityResult中转交
     */
    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        // A negative request code expects no result, so no child is recorded.
        if (requestCode >= 0) {
            ApkPluginManager.getInstance().mChildRequests.put(requestCode, new WeakReference<Activity>(child));
        }
        // PluginUtils gets the first try; the platform start is used only when it returns false.
        boolean result = PluginUtils.startActivityForResult(this, intent, requestCode);
        if (!result) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * 把结果交给发起请求的子Activity，没有记录时交给插件Activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The entry is removed whether or not it is used, so each request code is routed at most
        // once.
        WeakReference<Activity> childRef = ApkPluginManager.getInstance().mChildRequests.get(requestCode);
        ApkPluginManager.getInstance().mChildRequests.remove(requestCode);
        Activity child = childRef != null ? childRef.get() : null;
        // Falls back to the plugin Activity when no child was recorded or the weak reference was
        // cleared.
        if (child == null) {
            child = mTargetActivity;
        }
        // Invoking onActivityResult on this container would re-enter this method, so that case
        // returns.
        if (child == null || child == this) {
            return;
        }
        try {
            // Activity.onActivityResult is protected, so it is called through reflection.
            Method method = ReflectUtils.getPrivateMethod(Activity.class, "onActivityResult",
                    new Class[] { int.class, int.class, Intent.class });
            method.setAccessible(true);
            if (data != null && mBundleInfo != null && mBundleInfo.dexClassLoader != null) {
                data.setExtrasClassLoader(mBundleInfo.dexClassLoader);
            }
            method.invoke(child, requestCode, resultCode, data);
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "dispatch activity result have an exception:", e);
        }
    }

    /**
     * 移除请求码并通知{@link Cradle}中注册的权限结果监听器
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is dropped from PermissionUtils.mRequestCodeSet before any listener
        // runs. Every non-null listener in both lists is notified; the second kind gets one
        // boolean from isAllPermissionAllowed.
        PermissionUtils.mRequestCodeSet.remove(requestCode);
        for (PermissionUtils.PermissionsResultListener listener : Cradle.getPermissionsResultListener()) {
            if (listener != null) {
                listener.onPermissionResult(requestCode, permissions, grantResults);
            }
        }
        for (PermissionUtils.PermissionResultListener listener : Cradle.getPermissionResultListener()) {
            if (listener != null) {
                listener.onPermissionResult(requestCode, PermissionUtils.isAllPermissionAllowed(permissions, grantResults));
            }
        }
    }
}
