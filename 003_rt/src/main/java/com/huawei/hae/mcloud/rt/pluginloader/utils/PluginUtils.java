/*
 * Runs APK plugins inside the host process by pointing Android framework machinery at each
 * plugin's code and resources. init stores the host Application and the ApkPluginManager
 * singleton, then swaps several framework service fields for proxies through reflection. Most
 * later calls need init to have run first. loadBundleInfo parses a plugin APK and has the manager
 * load it. launchApplication then builds a ContextWrapper that sends package name, resources,
 * assets, class loader, theme, data directories, shared preferences and component launches to the
 * bundle. It creates the plugin's Application with that wrapper, installs the plugin's content
 * providers into ActivityThread's provider map and calls onCreate. The resolve methods match an
 * intent against a bundle's filters, and the inflater helpers drop cached view constructors that
 * came from another class loader.
 */
package com.huawei.hae.mcloud.rt.pluginloader.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.MCloudMPRunTimeImpl;
import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.MCloudRunTimeImpl;
import com.huawei.hae.mcloud.rt.apkplugin.Plugin;
import com.huawei.hae.mcloud.rt.businesscradle.Cradle;
import com.huawei.hae.mcloud.rt.pluginloader.ActivityManagerProxy;
import com.huawei.hae.mcloud.rt.pluginloader.ApkPluginManager;
import com.huawei.hae.mcloud.rt.pluginloader.ClipBoardManagerProxy;
import com.huawei.hae.mcloud.rt.pluginloader.InputMethodManagerProxy;
import com.huawei.hae.mcloud.rt.pluginloader.NotificationManagerProxy;
import com.huawei.hae.mcloud.rt.pluginloader.PackageManagerProxy;
import com.huawei.hae.mcloud.rt.pluginloader.PluginContainerContentProvider;
import com.huawei.hae.mcloud.rt.pluginloader.PluginPackageManager;
import com.huawei.hae.mcloud.rt.utils.ReflectUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PluginUtils {
    private static final String TAG = "PluginUtils";
    /**
     * Host Application, set only by init. It stays null until then, which isPluginMode reports,
     * and every helper that registers receivers, builds PendingIntents or reads the host's package
     * manager dereferences it.
     */
    private static Context mApplicationContext;
    /**
     * ApkPluginManager singleton captured by init. The start, stop, bind and unbind helpers call
     * it directly, so they throw NullPointerException if init has not run.
     */
    private static ApkPluginManager mApkPluginManager;

    public static final String ACTION_PACKAGE_ADDED = "com.alfred.mercury.ACTION_PACKAGE_ADDED";
    public static final String ACTION_PACKAGE_REMOVED = "com.alfred.mercury.ACTION_PACKAGE_REMOVED";
    /**
     * Maps a view class name to the set of package names that inflated it most recently. Only
     * handleSameViewInDiffBundle reads and writes it, to decide when a cached constructor must be
     * dropped.
     */
    public static Map<String, Set<String>> mViewMap = new HashMap<String, Set<String>>();

    /**
     * Cache of SharedPreferencesImpl instances keyed by plugin package and preference name,
     * shared by every plugin wrapper in this process.
     */
    private static final Map<String,Object> sSharedPrefs=new HashMap<String, Object>();

    /**
     * The cast cannot fail because init only accepts an Application. It returns null before init.
     */
    public static Application getApplication(){
        return (Application) mApplicationContext;
    }

    public static Context getApplicationContext(){
        return mApplicationContext;
    }

    /**
     * Fixed value; it is not read from any manifest.
     */
    @SuppressWarnings("WeakerAccess")
    public static final int getMercuryVersionCode() {
        return 2;
    }

    @SuppressWarnings("WeakerAccess")
    public static final String getMercuryVersionName() {
        return "2.0.0";
    }

    /**
     * 初始化插件
     * @param context ApplicationContext
     */
    public static void init(Application context){
        // The manager is initialised before the context is published, and replaceAllProxyManager
        // runs last because every proxy replacement reads mApplicationContext.
        mApkPluginManager = ApkPluginManager.getInstance();
        mApkPluginManager.init(context);
        mApplicationContext = context;
        replaceAllProxyManager();
    }

    /**
     * 注册独立进程插件
     * @param pluginPackageName
     */
    public static void registerIndependentProcess(String pluginPackageName){
        ApkPluginManager.registerIndependentProcess(pluginPackageName);
    }

    /**
     * Activity是否存在
     * @param context
     * @param intent
     * @return
     */
    public static boolean isValidActivityIntent(Context context, Intent intent) {
        // With flags 0 the lookup uses the host's PackageManager, so a null ResolveInfo means no
        // component there accepts the intent.
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        return resolveInfo != null;
    }

    /**
     * Service是否存在
     * @param context
     * @param intent
     * @return
     */
    public static boolean isValidServiceIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveService(intent, 0);
        return resolveInfo != null;
    }

    /**
     * Returns the manager's verdict; the wrapper's startActivity uses a false result to fall back
     * to the system launch.
     */
    public static boolean startActivity(Context context, Intent intent) {
        return mApkPluginManager.startPluginActivity(context, intent);
    }

    public static boolean startActivityForResult(Context context, Intent intent, int requestCode) {
        return mApkPluginManager.startPluginActivityForResult(context, intent, requestCode);
    }

    /**
     * 启动插件的Service服务
     * @param context
     * @param service
     * @return
     */
    public static ComponentName startService(Context context, Intent service) {
        return mApkPluginManager.startPluginService(context, service);
    }

    /**
     * 停止插件的Service服务
     * @param context
     * @param name
     * @return
     */
    public static boolean stopService(Context context, Intent name) {
        return mApkPluginManager.stopPluginService(context, name);
    }

    /**
     * bindService 访问插件中的服务
     * @param context
     * @param service
     * @param conn
     * @param flags
     * @return
     */
    public static boolean bindService(Context context, Intent service, ServiceConnection conn, int flags) {
        return mApkPluginManager.bindPluginService(context, service, conn, flags);
    }

    /**
     * 解绑服务
     * @param context
     * @param conn
     */
    public static void unbindService(Context context, ServiceConnection conn) {
        mApkPluginManager.unbindPluginService(context, conn);
    }

    /**
     * 注册广播
     * @param receiver
     * @param filter
     * @return
     */
    public static Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The receiver is registered on the host Application rather than on any plugin context, so
        // it stays registered until unregisterReceiver is called with the same receiver on the
        // same context.
        return mApplicationContext.registerReceiver(receiver, filter);
    }

    /**
     * 注销广播
     * @param receiver
     */
    public static void unregisterReceiver(BroadcastReceiver receiver) {
        mApplicationContext.unregisterReceiver(receiver);
    }

    /**
     * 获取服务的PendingIntent
     * @param requestCode
     * @param intent
     * @param flags
     * @return
     */
    public static PendingIntent getServicePendingIntent(int requestCode, Intent intent, int flags) {
        // The PendingIntent is created under the host context, so the system attributes it to the
        // host package.
        return PendingIntent.getService(mApplicationContext, requestCode, intent, flags);
    }

    /**
     * 获取Activity的PendingIntent
     * @param requestCode
     * @param intent
     * @param flags
     * @return
     */
    public static PendingIntent getActivityPendingIntent(int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(mApplicationContext, requestCode, intent, flags);
    }

    public static boolean isPluginIndependentProcessMode() {
        // An Android process whose name equals the package name is the app's main process.
        // Example: package "a.b" in process "a.b:p1" gives true, while process "a.b" gives false.
        // If the process name cannot be found, the method returns false.
        String packageName = mApplicationContext.getPackageName();
        String currentAppPackageName = getCurrentProcessName(mApplicationContext);
        return currentAppPackageName != null && !packageName.equals(currentAppPackageName);
    }

    public static boolean isPluginIndependentProcess(String pluginName) {
        // Looks the plugin up in the manager's static registry filled by
        // registerIndependentProcess.
        return ApkPluginManager.isIndependentProcessPlugin(pluginName);
    }

    public static boolean isPluginMode() {
        // Reports whether init has stored a host context.
        return mApplicationContext != null;
    }

    /**
     * Resolves the plugin activity's theme and copies it into the given theme. The fallback order is the
     * activity theme, then the application theme, then a device default. The activityInfo
     * parameter is reassigned locally, so the caller's reference is never changed; only the shared
     * ActivityInfo object from packageInfo is mutated.
     */
    public static void initializeActivityInfo(Activity activity, Resources.Theme theme, ApkPluginManager.BundleInfo bundleInfo, ActivityInfo activityInfo, String className) {
        PackageInfo packageInfo = bundleInfo.packageInfo;
        // When the plugin declares no activities, the loop is skipped and the caller's
        // activityInfo argument is used as it is.
        if (!(packageInfo.activities == null || packageInfo.activities.length <= 0)) {
            // The application-level theme is the first fallback for any activity that declares no
            // theme of its own.
            int defaultTheme = packageInfo.applicationInfo.theme;
            ActivityInfo[] activities = packageInfo.activities;
            for (ActivityInfo info : activities) {
                // The loop does not break, so if several entries share the class name, the last
                // one decides activityInfo.
                if (info.name.equals(className)) {
                    activityInfo = info;
                    if (activityInfo.theme == 0) {
                        if (defaultTheme != 0) {
                            activityInfo.theme = defaultTheme;
                        } else {
                            // On API 14 and above the fallback is the device default light theme
                            // with a dark action bar; older releases get the plain Theme.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                activityInfo.theme = android.R.style.Theme_DeviceDefault_Light_DarkActionBar;
                            } else {
                                activityInfo.theme = android.R.style.Theme;
                            }
                        }
                    }
                }
            }
        }
        // setTheme runs only for a positive id, but applyStyle below still dereferences
        // activityInfo. With no match and a null argument, that throws NullPointerException,
        // which the catch swallows after setTo has already run.
        if ((activityInfo != null) && activityInfo.theme > 0) {
            activity.setTheme(activityInfo.theme);
        }
        // theme starts as a copy of the activity's current theme, so the activity theme is
        // layered on top with force=true rather than replacing it.
        Resources.Theme superTheme = activity.getTheme();
        theme.setTo(superTheme);
        try {
            theme.applyStyle(activityInfo.theme, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds this process's entry by matching its pid in the running-process list. It returns null
     * when the list is null, when no entry matches, or when any exception is thrown, which is
     * logged.
     */
    public static String getCurrentProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
            if (runningAppProcessInfoList == null) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfoList) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "getCurrentProcessName have an exception:", e);
        }
        return null;
    }

    /**
     * Exact name match over every process that getRunningAppProcesses returns. Unlike
     * getCurrentProcessName, there is no catch here, so exceptions from the ActivityManager reach
     * the caller.
     */
    public static boolean isProcessActive(Context context, String processName) {
        android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
        if (runningAppProcessInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfoList) {
                if (appProcess.processName.equals(processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 加载插件
     * @param appContext
     * @param bundlePath
     * @param bundleNativePath
     * @param routerIntent
     * @return
     */
    public static ApkPluginManager.BundleInfo loadBundleInfo(Application appContext, String bundlePath, String bundleNativePath, Intent routerIntent) {
        // The router intent is stored on the singleton before the bundle is loaded.
        ApkPluginManager.getInstance().setRouterIntent(routerIntent);
        // 解析插件的基本信息
        PackageInfo packageInfo = ((MCloudRunTime) appContext).getBundleHelper().getPackageInfo(bundlePath);
        ApkPluginManager.BundleInfo bundleInfo = ApkPluginManager.getInstance().loadBundle(packageInfo.packageName, bundlePath, bundleNativePath);
        // launchApplication returns null only if it fails before the Application object is
        // created. After that point it returns the created app even if a later step failed.
        Application app = launchApplication(appContext, bundleInfo);
        // This overwrites the value launchApplication already stored, so a launch that failed
        // early leaves null here.
        bundleInfo.app = app;
        return bundleInfo;
    }

    /**
     * Steps run in a fixed order: build the theme, load the Application class, create the wrapper,
     * instantiate and attach the app, store it on the bundle, install providers, register with
     * ActivityThread, then call onCreate. Any exception is printed and the method returns whatever
     * app exists at that point.
     */
    public static Application launchApplication(Application appContext, ApkPluginManager.BundleInfo bundleInfo) {
        Application app = null;
        try {
            // 获取插件AndroidManifest.xml 文档中的Application节点名称
            String appClass = bundleInfo.packageInfo.applicationInfo.className;
            // A plugin manifest without android:name on the application element gets a plain
            // Application.
            if (appClass == null) {
                appClass = Application.class.getName();
            }
            // Two themes are needed. The temporary one receives the system default, which is then
            // copied into bundleInfo.theme so that the plugin's own theme can be layered on top.
            bundleInfo.theme = bundleInfo.resources.newTheme();
            Resources.Theme theme = bundleInfo.resources.newTheme();
            // 动态获取主题
            Method method = ReflectUtils.getPrivateMethod(Resources.class, "selectDefaultTheme", new Class[]{int.class, int.class});
            int defaultTheme = android.R.style.Theme_DeviceDefault_Light_DarkActionBar;
            try {
                method.setAccessible(true);
                defaultTheme = (int) method.invoke(bundleInfo.resources, 0, bundleInfo.packageInfo.applicationInfo.targetSdkVersion);
            } catch (Exception ignore) {
            }
            theme.applyStyle(defaultTheme, true);
            bundleInfo.theme.setTo(theme);
            //动态配置插件的主题
            if (bundleInfo.packageInfo.applicationInfo.theme > 0) {
                bundleInfo.theme.applyStyle(bundleInfo.packageInfo.applicationInfo.theme, true);
            }

            // The class is loaded through the plugin's dex class loader, so it must be reachable
            // from the plugin APK or that loader's parents.
            Class<?> appClazz = bundleInfo.dexClassLoader.loadClass(appClass);
            // A fresh Instrumentation is used only for newApplication, which instantiates the
            // class and attaches it with appWrapper as its base context.
            Instrumentation instrumentation = new Instrumentation();
            // The base is the host Application, so every method not overridden below, such as
            // registerReceiver, runs against the host.
            ContextWrapper appWrapper = new ContextWrapper(appContext) {
                @Override
                public SharedPreferences getSharedPreferences(String name, int mode) {
                    // In mixed mode plugins get the host's own preference files, so a plugin and
                    // the host share data for the same name.
                    if (Cradle.getInstance().isMixSharedPreferences()){
                        return super.getSharedPreferences(name, mode);
                    }
                    try {
                        Object sp;
                        // Example: plugin package "com.x.p" and name "settings" give the key
                        // "com.x.p/settings", so the same name in two plugins maps to two separate
                        // files and cache entries.
                        String key = bundleInfo.packageName + "/" + name;
                        // Holding the cache lock across lookup and construction stops two threads
                        // from creating two SharedPreferencesImpl instances for one key.
                        synchronized(sSharedPrefs){
                            //目前只加载一次 可能存在问题
                            Class<?> clazz = Class.forName("android.app.SharedPreferencesImpl");
                            sp = sSharedPrefs.get(key);
                            if(sp == null) {
                                    // The generated ApplicationInfo is cached on the bundle after
                                    // its first use here.
                                    if (bundleInfo.appInfo == null) {
                                        bundleInfo.appInfo = bundleInfo.generateApplicationInfo();
                                    }
                                    // The file is <plugin dataDir>/shared_prefs/<name>.xml. A name
                                    // that contains a path separator makes makeFilename throw, and
                                    // the outer catch then returns the host preferences.
                                    File base = new File(bundleInfo.appInfo.dataDir, "shared_prefs");
                                    String filename = name + ".xml";
                                    File prefsFile = makeFilename(base, filename);
                                    // Hidden framework constructor taking the file and the mode.
                                    Constructor<?> constructor = ReflectUtils.getPrivateConstructor(clazz, new Class[]{File.class, int.class});
                                    constructor.setAccessible(true);
                                    sp = constructor.newInstance(prefsFile, mode);
                                    sSharedPrefs.put(key, sp);
                                    // A newly built instance returns at once; the reload check
                                    // below runs only for instances taken from the cache.
                                    return (SharedPreferences) sp;
                            }
                        }
                        // getApplicationInfo here is the override, so the SDK check uses the
                        // plugin's generated target version. Any failure to find or call the
                        // reload method is ignored and the cached instance is returned as it is.
                        if((mode & Context.MODE_MULTI_PROCESS) != 0
                                || getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.HONEYCOMB) {
                             // If somebody else (some other process) changed the prefs
                            // file behind our back, we reload it.  This has been the
                            // historical (if undocumented) behavior.
                            try {
                                Method method = ReflectUtils.getPrivateMethod(sp.getClass(), "startReloadIfChangedUnexpectedly", new Class[]{});
                                method.setAccessible(true);
                                try {
                                    method.invoke(sp);
                                } catch (Exception ignore) {
                                }
                            } catch (Exception ignore) {}
                        }
                        return (SharedPreferences) sp;
                    } catch (Exception e) {
                        LogTools.getInstance().e(TAG, "it will use default SharedPreferences, because getSharedPreferences have an exception:", e);
                        return super.getSharedPreferences(name, mode);
                    }
                }

                @Override
                public String getPackageName() {
                    // Returning the plugin's package name makes context-based lookups, including
                    // the preference key above, identify the plugin rather than the host.
                    return bundleInfo.packageName;
                }

                /** Private dir for files. */
                private File mFilesDir;
                /** Private dir for caches. */
                private File mCacheDir;
                /** Private dir for databases. */
                private File mDatabasesDir;
                @Override
                public File getFilesDir()
                {
                    // The directory is cached after its first computation. If mkdirs fails but the
                    // directory exists afterwards, it is still returned; otherwise a warning is
                    // logged and null is returned, so callers must handle null.
                    if (mFilesDir == null)
                    {
                        mFilesDir = new File(bundleInfo.generateApplicationInfo().dataDir, "files");
                    }
                    if (!mFilesDir.exists())
                    {
                        if (!mFilesDir.mkdirs())
                        {
                            if (mFilesDir.exists())
                            {
                                // spurious failure; probably racing with another process for this app
                                return mFilesDir;
                            }
                            LogTools.getInstance().w(TAG, "Unable to create files directory " +
                                    mFilesDir.getPath());
                            return null;
                        }
                    }
                    return mFilesDir;
                }

                @Override
                public File getCacheDir()
                {
                    // Same create-on-demand rules as getFilesDir: cached after first use, tolerant
                    // of a directory that appeared concurrently, and null when creation truly
                    // fails.
                    if (mCacheDir == null)
                    {
                        mCacheDir = new File(bundleInfo.generateApplicationInfo().dataDir, "cache");
                    }
                    if (!mCacheDir.exists())
                    {
                        if (!mCacheDir.mkdirs())
                        {
                            if (mCacheDir.exists())
                            {
                                // spurious failure; probably racing with another process for this app
                                return mCacheDir;
                            }
                            LogTools.getInstance().w(TAG, "Unable to create cache directory " +
                                    mCacheDir.getAbsolutePath());
                            return null;
                        }
                    }
                    return mCacheDir;
                }

                @Override
                public File getDir(String name, int mode)
                {
                    // Example: getDir("web", 0) resolves to <plugin dataDir>/app_web. The mode
                    // argument is not applied, and the File is returned whether or not mkdir
                    // succeeded.
                    name = "app_" + name;
                    File file = makeFilename(new File(bundleInfo.generateApplicationInfo().dataDir), name);
                    if (!file.exists())
                    {
                        file.mkdir();
                    }
                    return file;
                }

                /**
                 * Creates a new File object named filenameOrPath inside containingDir.
                 *
                 * @param containingDir The parent dir of the file.
                 * @param filenameOrPath The file name; it must not contain a path separator.
                 *
                 * @return The file specified.
                 * @throws IllegalArgumentException if filenameOrPath contains a path separator.
                 */
                private File makeFilename(File containingDir, String filenameOrPath)
                {
                    // Only a bare file name is accepted; any separator throws
                    // IllegalArgumentException instead of building a path outside containingDir.
                    if (filenameOrPath.indexOf(File.separatorChar) < 0)
                    {
                        return new File(containingDir, filenameOrPath);
                    }
                    throw new IllegalArgumentException(
                            "File " + filenameOrPath + " contains a path separator");
                }

                @Override
                public AssetManager getAssets() {
                    // Plugin assets and classes come from the bundle, so asset lookups and
                    // reflective class loading through this context see plugin content.
                    return bundleInfo.assetManager;
                }

                @Override
                public ClassLoader getClassLoader() {
                    return bundleInfo.dexClassLoader;
                }

                @Override
                public Resources.Theme getTheme() {
                    // bundleInfo.theme was created before this wrapper, so the host theme is only
                    // a fallback.
                    return bundleInfo.theme != null ? bundleInfo.theme : super.getTheme();
                }

                @Override
                public void setTheme(int resid) {
                    if (bundleInfo.theme != null) {
                        // The style is layered onto the bundle's shared theme object, so the
                        // change is visible to every user of bundleInfo.theme.
                        bundleInfo.theme.applyStyle(resid, true);
                    } else {
                        super.setTheme(resid);
                    }
                }

                @Override
                public Resources getResources() {
                    // The host resources are read first only to borrow their configuration and
                    // display metrics.
                    Resources resources = super.getResources();
                    if (bundleInfo != null && bundleInfo.resources != null) {
                        // When a plugin language is set, the plugin resources keep their own
                        // configuration, for example a different locale, instead of being synced
                        // to the host's.
                        if(TextUtils.isEmpty(Plugin.getPluginLanguage(bundleInfo.packageName))) {
                            bundleInfo.resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
                        }
                        return bundleInfo.resources;
                    }
                    return resources;
                }

                @Override
                public Context getApplicationContext() {
                    // Until newApplication returns and bundleInfo.app is assigned, for example
                    // during attach, callers get the wrapper itself.
                    return bundleInfo.app != null ? bundleInfo.app : this;
                }

                /**
                 * 在MCloud中bindService 只能访问Mercury宿主中的服务，
                 * 不能访问插件中的服务，需要获取到插件中的服务构造Intent，绑定服务。
                 * @param service
                 * @param conn
                 * @param flags
                 * @return
                 */
                @Override
                public boolean bindService(Intent service, ServiceConnection conn, int flags) {
                    // Services the host package manager can resolve go straight to the system.
                    // Otherwise the plugin manager is tried, and if it fails the system call is
                    // made anyway.
                    if (ApkPluginManager.getInstance().isValidServiceIntent(appContext, service)) {
                        return super.bindService(service, conn, flags);
                    } else {
                        boolean result = PluginUtils.bindService(appContext, service, conn, flags);
                        if (!result) {
                            return super.bindService(service, conn, flags);
                        }
                        return result;
                    }
                }

                /**
                 * 在MCloud中startService 只能访问Mercury宿主中的服务，
                 * 不能访问插件中的服务，需要获取到插件中的服务构造Intent，启动服务。
                 * @param service
                 * @return
                 */
                @Override
                public ComponentName startService(Intent service) {
                    // Same three-step order as bindService: host resolution, then the plugin
                    // manager, then the system when the plugin manager returns null.
                    if (ApkPluginManager.getInstance().isValidServiceIntent(appContext, service)) {
                        return super.startService(service);
                    } else {
                        ComponentName componentName = PluginUtils.startService(appContext, service);
                        if (componentName == null) {
                            return super.startService(service);
                        }
                        return componentName;
                    }
                }

                /**
                 * 在MCloud中startActivity 只能访问Mercury宿主中的Activity，
                 * 不能访问插件中的Activity，需要获取到插件中的Activity构造Intent，打开Activity
                 * @param intent
                 */
                @Override
                public void startActivity(Intent intent) {
                    // Same order again: host activity, then plugin activity, then a plain system
                    // launch when the plugin manager returns false.
                    if (ApkPluginManager.getInstance().isValidActivityIntent(appContext, intent)) {
                        super.startActivity(intent);
                    } else {
                        if (!PluginUtils.startActivity(appContext, intent)) {
                            super.startActivity(intent);
                        }
                    }
                }

                @Override
                public ApplicationInfo getApplicationInfo() {
                    return bundleInfo.generateApplicationInfo();
                }

                @Override
                public PackageManager getPackageManager() {
                    // The shared flag decides whether the wrapper hands out a PluginPackageManager
                    // or the host's manager.
                    return PluginUtils.getPluginPackageManager();
                }

                private LayoutInflater mLayoutInflater;
                /**
                 * 在MCloud中 插件的BundleApplication的 getSystemService 返回的是
                 * Mercury宿主的LayoutInflater 所以需要返回一个插件插件的LayoutInflater 加载
                 * 跨包依赖，Activity、Fragment加载插件高依赖的时候会用到。
                 *
                 * @param name
                 * @return
                 */
                @Override
                public Object getSystemService(String name) {
                    // The inflater is cloned from the host's inflater with this wrapper as its
                    // context, so inflated views resolve plugin resources and classes. It is
                    // created once and cached in mLayoutInflater.
                    if (LAYOUT_INFLATER_SERVICE.equals(name)) {
                        if (mLayoutInflater == null) {
                            mLayoutInflater = LayoutInflater.from(appContext).cloneInContext(this);
                            // On API 23 and below, the factory is wrapped so that stale
                            // constructor cache entries are dropped before each view is created.
                            // The previous factory is captured first so it can still be called.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                                final LayoutInflater.Factory factory = mLayoutInflater.getFactory();
                                mLayoutInflater.setFactory(new LayoutInflater.Factory() {
                                    @Override
                                    public View onCreateView(String name, Context context, AttributeSet attrs) {
                                        handleCreateViewWithClassLoader(name, context, mLayoutInflater);
                                        // A null return lets the inflater create the view itself
                                        // with the cache entry already cleared.
                                        return factory != null ? factory.onCreateView(name, context, attrs) : null;
                                    }
                                });
                            }
                        }
                        return mLayoutInflater;
                    }
                    return super.getSystemService(name);
                }
            };

            // newApplication creates the instance and attaches it to appWrapper.
            app = (Application) instrumentation.newApplication(appClazz, appWrapper);

            // The app is stored before installProvider and onCreate so that getApplicationContext
            // on the wrapper already returns the plugin Application during those steps.
            bundleInfo.app = app;
            installProvider(bundleInfo, app);

            // ActivityThread is reached through its hidden static currentActivityThread method so
            // the plugin app can be added to the thread's own mAllApplications list.
            Method currentActivityThreadMethod = ReflectUtils.getPrivateMethod(Class.forName("android.app.ActivityThread"), "currentActivityThread", new Class[]{});
            currentActivityThreadMethod.setAccessible(true);
            Object activityThread = currentActivityThreadMethod.invoke(null);

            List list = (List) ReflectUtils.getValue(activityThread, "mAllApplications");
            list.add(app);
            //启动插件的Application
            app.onCreate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return app;
    }

    /**
     * Works in three passes. It finds host-declared providers whose live instance is a
     * PluginContainerContentProvider. It then instantiates each plugin provider and registers it
     * in ActivityThread's mProviderMap under every authority. Finally it attaches each host
     * container to the plugin provider of the same authority. Any exception is logged and stops
     * the remaining installs.
     */
    private static void installProvider(ApkPluginManager.BundleInfo bundleInfo, Application app) {
        try {
            Method currentActivityThreadMethod = ReflectUtils.getPrivateMethod(Class.forName("android.app.ActivityThread"), "currentActivityThread", new Class[]{});
            currentActivityThreadMethod.setAccessible(true);
            Object activityThread = currentActivityThreadMethod.invoke(null);

            Map providerMap = (Map) ReflectUtils.getValue(activityThread, "mProviderMap");
            Map<String, ContentProvider> pluginProviderMap = new HashMap<>();
            Map<String, PluginContainerContentProvider> proxyContentProviderMap = new HashMap<>();

            // Host manifest providers are read with GET_PROVIDERS so their authorities can be
            // matched against ActivityThread's live records.
            PackageInfo packageInfo = mApplicationContext.getPackageManager().getPackageInfo(mApplicationContext.getPackageName(), PackageManager.GET_PROVIDERS);
            if (packageInfo.providers != null) {
                for (int i = 0; i < packageInfo.providers.length; i++) {
                    if (packageInfo.providers[i] == null || packageInfo.providers[i].authority == null) {
                        continue;
                    }
                    // One manifest entry may list several authorities separated by ';', e.g.
                    // "a.auth;b.auth" gives two lookups.
                    String[] auths = packageInfo.providers[i].authority.split(";");
                    for (int j = 0; j < auths.length; j++) {
                        // ProviderKey is built with the authority and user id 0, matching the key
                        // shape the map uses.
                        Object providerKey = ReflectUtils.newInstance(Class.forName("android.app.ActivityThread$ProviderKey"), new Class[]{String.class, int.class}, new Object[]{auths[j], 0});
                        Object providerRecord = providerMap.get(providerKey);
                        // If no record exists for the key, providerRecord is null. How getValue
                        // handles that depends on ReflectUtils.
                        ContentProvider localProvider = (ContentProvider) ReflectUtils.getValue(providerRecord, "mLocalProvider");
                        if (localProvider != null) {
                            if (PluginContainerContentProvider.class.isAssignableFrom(localProvider.getClass())) {
                                proxyContentProviderMap.put(auths[j], (PluginContainerContentProvider) localProvider);
                            }
                        }
                    }
                }
            }

            for (String auth : bundleInfo.mProvider.keySet()) {
                ProviderInfo providerInfo = bundleInfo.mProvider.get(auth);
                Class clazz = bundleInfo.dexClassLoader.loadClass(providerInfo.name);
                // The plugin provider class must have a public no-argument constructor for
                // newInstance to succeed.
                ContentProvider contentProvider = (ContentProvider) clazz.newInstance();
                // attachInfo gives the provider the plugin Application as its context and runs the
                // provider's onCreate.
                contentProvider.attachInfo(app, providerInfo);

                Class contentProviderHolderClass = null;
                // The holder class lives at different names across Android releases, so the nested
                // name is tried first and the standalone class second.
                try {
                    contentProviderHolderClass = Class.forName("android.app.IActivityManager$ContentProviderHolder");
                } catch (Exception ignore) {
                }
                if (contentProviderHolderClass == null) {
                    contentProviderHolderClass = Class.forName("android.app.ContentProviderHolder");
                }
                Object providerHolder = ReflectUtils.newInstance(contentProviderHolderClass, new Class[]{ProviderInfo.class}, new Object[]{providerInfo});
                // The provider's binder-side IContentProvider is put in the holder so the
                // framework's record points at this in-process instance.
                Object iContentProvider = ReflectUtils.invoke(contentProvider, "getIContentProvider");
                ReflectUtils.setValue(providerHolder, "provider", iContentProvider);
                ReflectUtils.setValue(providerHolder, "noReleaseNeeded", true);

                Object holderInfo = ReflectUtils.getValue(providerHolder, "info");
                String providerAuthority = (String) ReflectUtils.getValue(holderInfo, "authority");
                String[] authorities = providerAuthority.split(";");
                // First attempt uses the constructor that takes the outer ActivityThread. A null
                // result sends the code to the second form below.
                Object clientRecord = ReflectUtils.newInstance(
                        Class.forName("android.app.ActivityThread$ProviderClientRecord"),
                        new Class[]{
                                Class.forName("android.app.ActivityThread"),
                                String[].class,
                                Class.forName("android.content.IContentProvider"),
                                ContentProvider.class,
                                contentProviderHolderClass
                        },
                        new Object[]{
                                activityThread, authorities, iContentProvider, contentProvider, providerHolder
                        });
                if (clientRecord == null) {
                    // 新版本系统中ProviderClientRecord为静态内部类，构造参数中没有ActivityThread
                    clientRecord = ReflectUtils.newInstance(
                            Class.forName("android.app.ActivityThread$ProviderClientRecord"),
                            new Class[]{String[].class, Class.forName("android.content.IContentProvider"),
                                    ContentProvider.class, contentProviderHolderClass},
                            new Object[]{authorities, iContentProvider, contentProvider, providerHolder});
                }

                // Each authority gets its own key, and all keys map to the same client record.
                // Entries already in providerMap for these keys are overwritten.
                if (authorities != null) {
                    for (String authority : authorities) {
                        Object providerKey = ReflectUtils.newInstance(Class.forName("android.app.ActivityThread$ProviderKey"), new Class[]{String.class, int.class}, new Object[]{authority, 0});
                        providerMap.put(providerKey, clientRecord);
                        pluginProviderMap.put(authority, contentProvider);
                    }
                }
            }

            // Every host container is reattached on each bundle load. The value passed is null for
            // an authority that this bundle does not declare.
            for (String auth : proxyContentProviderMap.keySet()) {
                PluginContainerContentProvider proxyContentProvider = proxyContentProviderMap.get(auth);
                ContentProvider pluginContentProvider = pluginProviderMap.get(auth);
                proxyContentProvider.attachTargetProvider(pluginContentProvider);
            }
        } catch (Exception ex) {
            LogTools.getInstance().e(TAG, "Install Provider have an exception:", ex);
        }
    }

    /**
     * 解析当前的Intent是哪个Activity 返回ResolveInfo
     * @param context
     * @param intent
     * @param bundleInfo
     * @return
     */
    public static ResolveInfo resolveActivityIntent(Context context, Intent intent, ApkPluginManager.BundleInfo bundleInfo) {
        String action = intent.getAction();
        String intentType = intent.resolveType(context);
        for (String name : bundleInfo.mActivity.keySet()) {
            List<ResolveInfo> resolveInfoList = bundleInfo.mActivity.get(name);
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if ((resolveInfo == null) || (resolveInfo.filter == null)) {
                    continue;
                }
                for (int i = 0; i < resolveInfo.filter.countActions(); i++) {
                    if (resolveInfo.filter.getAction(i).equals(action)) {
                        if (TextUtils.isEmpty(intentType)) {
                            return resolveInfo;
                        } else {
                            for (int j = 0; j < resolveInfo.filter.countDataTypes(); j++) {
                                if (intentType.equals(resolveInfo.filter.getDataType(j))) {
                                    return resolveInfo;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same matching rules as resolveActivityIntent, applied to the bundle's receivers.
     */
    public static ResolveInfo resolveReceiverIntent(Context context, Intent intent, ApkPluginManager.BundleInfo bundleInfo) {
        String action = intent.getAction();
        String intentType = intent.resolveType(context);
        for (String name : bundleInfo.mReceiver.keySet()) {
            List<ResolveInfo> resolveInfoList = bundleInfo.mReceiver.get(name);
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if ((resolveInfo == null) || (resolveInfo.filter == null)) {
                    continue;
                }
                for (int i = 0; i < resolveInfo.filter.countActions(); i++) {
                    if (resolveInfo.filter.getAction(i).equals(action)) {
                        if (TextUtils.isEmpty(intentType)) {
                            return resolveInfo;
                        } else {
                            for (int j = 0; j < resolveInfo.filter.countDataTypes(); j++) {
                                if (intentType.equals(resolveInfo.filter.getDataType(j))) {
                                    return resolveInfo;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same action and exact-type matching, applied to the bundle's services.
     */
    public static ResolveInfo resolveServiceIntent(Context context, Intent intent, ApkPluginManager.BundleInfo bundleInfo) {
        String action = intent.getAction();
        String intentType = intent.resolveType(context);
        for (String name : bundleInfo.mService.keySet()) {
            List<ResolveInfo> resolveInfoList = bundleInfo.mService.get(name);
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if (resolveInfo.filter == null) {
                    continue;
                }
                for (int i = 0; i < resolveInfo.filter.countActions(); i++) {
                    if (resolveInfo.filter.getAction(i).equals(action)) {
                        if (TextUtils.isEmpty(intentType)) {
                            return resolveInfo;
                        } else {
                            for (int j = 0; j < resolveInfo.filter.countDataTypes(); j++) {
                                if (intentType.equals(resolveInfo.filter.getDataType(j))) {
                                    return resolveInfo;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches activities, then services, then receivers, and stops at the first match. It sets an
     * explicit class name on the caller's own intent and returns that same object, or null with
     * the intent unchanged when nothing matches.
     */
    public static Intent resolveIntent(Context context, Intent intent, ApkPluginManager.BundleInfo bundleInfo) {
        String action = intent.getAction();
        String intentType = intent.resolveType(context);
        for (String name : bundleInfo.mActivity.keySet()) {
            List<ResolveInfo> resolveInfoList = bundleInfo.mActivity.get(name);
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if ((resolveInfo == null) || (resolveInfo.filter == null)) {
                    continue;
                }
                for (int i = 0; i < resolveInfo.filter.countActions(); i++) {
                    if (resolveInfo.filter.getAction(i).equals(action)) {
                        if (TextUtils.isEmpty(intentType)) {
                            intent.setClassName(bundleInfo.packageName, resolveInfo.activityInfo.name);
                            return intent;
                        } else {
                            for (int j = 0; j < resolveInfo.filter.countDataTypes(); j++) {
                                if (intentType.equals(resolveInfo.filter.getDataType(j))) {
                                    intent.setClassName(bundleInfo.packageName, resolveInfo.activityInfo.name);
                                    return intent;
                                }
                            }
                        }
                    }
                }
            }
        }

        for (String name : bundleInfo.mService.keySet()) {
            List<ResolveInfo> resolveInfoList = bundleInfo.mService.get(name);
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if (resolveInfo.filter == null) {
                    continue;
                }
                for (int i = 0; i < resolveInfo.filter.countActions(); i++) {
                    if (resolveInfo.filter.getAction(i).equals(action)) {
                        if (TextUtils.isEmpty(intentType)) {
                            intent.setClassName(bundleInfo.packageName, resolveInfo.serviceInfo.name);
                            return intent;
                        } else {
                            for (int j = 0; j < resolveInfo.filter.countDataTypes(); j++) {
                                if (intentType.equals(resolveInfo.filter.getDataType(j))) {
                                    intent.setClassName(bundleInfo.packageName, resolveInfo.serviceInfo.name);
                                    return intent;
                                }
                            }
                        }
                    }
                }
            }
        }

        for (String name : bundleInfo.mReceiver.keySet()) {
            List<ResolveInfo> resolveInfoList = bundleInfo.mReceiver.get(name);
            for (ResolveInfo resolveInfo : resolveInfoList) {
                for (int i = 0; i < resolveInfo.filter.countActions(); i++) {
                    if (resolveInfo.filter.getAction(i).equals(action)) {
                        if (TextUtils.isEmpty(intentType)) {
                            // Receiver entries carry their component in activityInfo, as
                            // ResolveInfo does for receivers.
                            intent.setClassName(bundleInfo.packageName, resolveInfo.activityInfo.name);
                            return intent;
                        } else {
                            for (int j = 0; j < resolveInfo.filter.countDataTypes(); j++) {
                                if (intentType.equals(resolveInfo.filter.getDataType(j))) {
                                    intent.setClassName(bundleInfo.packageName, resolveInfo.activityInfo.name);
                                    return intent;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 根据目标类的基类  获取代理的ComponnetName
     * @param className
     * @param bundleInfo
     * @return
     */
    public static String getContainerClassName(String className, ApkPluginManager.BundleInfo bundleInfo) {
        // Maps a plugin class to the framework base it extends. Example: a class extending
        // AppCompatActivity gives "android.app.Activity". Classes that are neither, or that fail
        // to load, give null.
        try {
            Class clazz = bundleInfo.dexClassLoader.loadClass(className);
            if (Activity.class.isAssignableFrom(clazz)) {
                return Activity.class.getName();
            } else if (Service.class.isAssignableFrom(clazz)) {
                return Service.class.getName();
            }
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "getContainerClass have an exception: ", e);
        }
        return null;
    }


    /**
     * Calls Service's hidden six-argument attach with a null ActivityThread, token and activity
     * manager, so only the context, class name and Application are supplied. If the signature is
     * not found, the exception is printed and the service stays unattached.
     */
    public static void attachService(Object object, Context baseContext, Application application, String className) {
        Method method = null;
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            method = ReflectUtils.getPrivateMethod(Service.class, "attach", new Class[]{
                    Context.class,
                    clazz,
                    String.class,
                    IBinder.class,
                    Application.class,
                    Object.class
            });
            method.setAccessible(true);
            method.invoke(object, baseContext, null, className, null, application, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-shot flag: the first getPluginPackageManager call after it is set returns a new
     * PluginPackageManager and clears the flag. Example: set true, then call twice, and the first
     * call gets the wrapper while the second gets the host's manager.
     */
    public static boolean mIsFileProvider = false;
    public static PackageManager getPluginPackageManager() {
        if (mIsFileProvider) {
            mIsFileProvider = false;
            return new PluginPackageManager(mApplicationContext.getPackageManager());
        }
        return mApplicationContext.getPackageManager();
    }

    /**
     * Each replacement has its own try block, so one failure is logged without stopping the
     * others. The package manager and input method changes patch fields on the host's instances,
     * while the notification, toast and clipboard changes patch static fields that affect the
     * whole process.
     */
    private static void replaceAllProxyManager() {
        // 替换Activity Manager(失败时记录日志)
        ActivityManagerProxy.hookActivityManager();

        // 替换Package Manager
        try {
            IPackageManager iPackageManager = PackageManagerProxy.createPackageManager(mApplicationContext);
            Class<?> clazz = Class.forName("android.app.ApplicationPackageManager");
            Field fieldPackageManager = ReflectUtils.getPrivateField(clazz, "mPM");
            fieldPackageManager.setAccessible(true);
            // mPM is replaced on the PackageManager instance the host context returns, so only
            // calls through that instance go to the proxy.
            fieldPackageManager.set(mApplicationContext.getPackageManager(), iPackageManager);
        } catch (Exception e) {
            LogTools.getInstance().e(PluginUtils.class.getSimpleName(), "replace package proxy failed", e);
        }

        // 替换Notification Manager
        try {
            Object iNotificationManager = NotificationManagerProxy.createNotificationManager();
            Field field = ReflectUtils.getPrivateField(NotificationManager.class, "sService");
            field.setAccessible(true);
            // The same notification proxy object is installed in both NotificationManager and
            // Toast, since Toast keeps its own static service reference.
            field.set(null, iNotificationManager);
            field = ReflectUtils.getPrivateField(Toast.class, "sService");
            field.setAccessible(true);
            field.set(null, iNotificationManager);
        } catch (Exception e) {
            LogTools.getInstance().e(PluginUtils.class.getSimpleName(), "replace notification proxy failed", e);
        }

        // 替换Clip Board Manager
        try {
            Object clipboardManager = ClipBoardManagerProxy.createClipBoardManager();
            Field field = ReflectUtils.getPrivateField(ClipboardManager.class, "sService");
            field.setAccessible(true);
            field.set(null, clipboardManager);
        } catch (Exception e) {
            LogTools.getInstance().e(PluginUtils.class.getSimpleName(), "replace clipboard proxy failed", e);
        }

        // 替换InputMethod Manager
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) mApplicationContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
            Object service = InputMethodManagerProxy.createInputMethodManager();
            Field field = ReflectUtils.getPrivateField(InputMethodManager.class, "mService");
            field.setAccessible(true);
            field.set(inputMethodManager, service);
        } catch (Exception e) {
            LogTools.getInstance().e(PluginUtils.class.getSimpleName(), "replace inputmethod proxy failed", e);
        }
    }

    /**
     * Reads LayoutInflater's static constructor cache. When the cached constructor for this view
     * name comes from a class loader this context cannot see, the entry is removed so the next
     * creation reloads the class through the current context.
     */
    public static void handleCreateViewWithClassLoader(String name, Context context, LayoutInflater inflater) {
        try {
            final Field field = ReflectUtils.getPrivateField(LayoutInflater.class, "sConstructorMap");
            field.setAccessible(true);
            HashMap<String, Constructor<? extends View>> sConstructorMap = (HashMap<String, Constructor<? extends View>>) field.get(inflater);
            Constructor<? extends View> constructor = sConstructorMap.get(name);
            if (constructor != null && !verifyClassLoader(context, constructor, inflater)) {
                constructor = null;
                sConstructorMap.remove(name);
            }
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "handleCreateViewWithClassLoader have an exception:", e);
        }
    }

    /**
     * A constructor is accepted if its class came from the inflater class's own loader or from any
     * loader on the context's parent chain. Example: a view loaded by plugin A, checked against
     * plugin B whose parents are the host and boot loaders, is rejected unless A's loader is in
     * that chain.
     */
    private static final boolean verifyClassLoader(Context context, Constructor<? extends View> constructor, LayoutInflater inflater) {
        ClassLoader constructorLoader = constructor.getDeclaringClass().getClassLoader();
        if (constructorLoader == inflater.getClass().getClassLoader()) {
            return true;
        }
        ClassLoader cl = context.getClassLoader();
        do {
            if (constructorLoader == cl) {
                return true;
            }
            cl = cl.getParent();
        } while (cl != null);
        return false;
    }

    /**
     * Tracks which packages inflate each view name. Example: "com.x.V" inflated by p1 gives {p1};
     * p1 again keeps {p1}; then p2 gives {p1, p2}, which reaches 2, so the cached constructor is
     * dropped and the set resets to {p2}. Each switch between packages therefore clears the cache
     * entry once.
     */
    public static void handleSameViewInDiffBundle(String name, Context context, LayoutInflater inflater) {
        try {
            Set packageNames = mViewMap.get(name);
            if (packageNames == null) {
                packageNames = new HashSet();
            }
            packageNames.add(context.getPackageName());
            if (packageNames.size() >= 2) {
                final Field field = ReflectUtils.getPrivateField(LayoutInflater.class, "sConstructorMap");
                field.setAccessible(true);
                HashMap<String, Constructor<? extends View>> map = (HashMap<String, Constructor<? extends View>>) field.get(inflater);
                Constructor<? extends View> constructor = map.get(name);
                if (constructor != null) {
                    map.remove(name);
                }
                packageNames.clear();
                packageNames.add(context.getPackageName());
                mViewMap.put(name, packageNames);
            } else {
                mViewMap.put(name, packageNames);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flag only stored and returned here; defaults to true.
     */
    private static boolean mUseNoTitle = true;
    public static void setUseNoTitle(boolean useNoTitle) {
        mUseNoTitle = useNoTitle;
    }

    public static boolean isUseNoTitle() {
        return mUseNoTitle;
    }

    /**
     * Flag only stored and returned here; defaults to true.
     */
    private static boolean mSmartLoad = true;
    public static void setIsSmartLoad(boolean smartLoad) {
        mSmartLoad = smartLoad;
    }

    public static boolean isSmartLoad() {
        return mSmartLoad;
    }

    /**
     * 替换LayoutInflater的Factory，创建View前校验构造器的ClassLoader
     * @param context
     */
    public static void hookInflater(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // setFactory and setFactory2 throw once a factory is set, so the set flag and the old
        // factory are cleared first. The old factory was captured on the previous line so it can
        // still be delegated to.
        ReflectUtils.setValue(inflater, "mFactorySet", false);
        final LayoutInflater.Factory factory = inflater.getFactory();
        ReflectUtils.setValue(inflater, "mFactory", null);

        LayoutInflater.Factory2 factory2 = inflater.getFactory2();
        // When a Factory2 exists, it is wrapped so both onCreateView overloads run the
        // class-loader check before delegating. Otherwise the plain Factory is wrapped.
        if (factory2 != null) {
            inflater.setFactory2(new LayoutInflater.Factory2() {
                @Override
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    handleCreateViewWithClassLoader(name, context, inflater);
                    return factory2 != null ? factory2.onCreateView(name, context, attrs) : null;
                }

                @Override
                public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                    handleCreateViewWithClassLoader(name, context, inflater);
                    return factory2 != null ? factory2.onCreateView(parent, name, context, attrs) : null;
                }
            });
        } else {
            inflater.setFactory(new LayoutInflater.Factory() {
                @Override
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    handleCreateViewWithClassLoader(name, context, inflater);
                    return factory != null ? factory.onCreateView(name, context, attrs) : null;
                }
            });
        }
    }

    /**
     * 设置所有Plugin启动容器
     * @param componentName
     */
    public static void setContainerActivityByAll(ComponentName componentName) {
        // Writes the manager's static field, so the value applies to every plugin that has no
        // per-plugin entry.
        ApkPluginManager.mContainerActivityComponentName = componentName;
    }

    /**
     * 设置单独Plugin的容器的启动容器
     * @param pluginPackageName
     * @param componentName
     */
    public static void setContainerActivityByPlugin(String pluginPackageName, ComponentName componentName) {
        ApkPluginManager.mExternalPluginActivityContainerMap.put(pluginPackageName, componentName);
    }

    public static void setContainerActivityByPluginIndependent(String pluginPackageName, ComponentName componentName, int childProcessId) {
        // The child process id is stored alongside the container component, keyed by plugin
        // package name.
        Pair<Integer, ComponentName> componentNamePair = new Pair<Integer, ComponentName>(childProcessId, componentName);
        ApkPluginManager.mExternalIndependentPluginActivityContainerMap.put(pluginPackageName, componentNamePair);
    }

    public static MCloudRunTimeImpl initRuntime(Application application) {
        // The runtime's onCreate runs immediately, before the instance is returned.
        MCloudRunTimeImpl cloudRunTime = new MCloudRunTimeImpl(application);
        cloudRunTime.onCreate();
        return cloudRunTime;
    }

    public static MCloudMPRunTimeImpl initMPRuntime(Application application) {
        MCloudMPRunTimeImpl cloudRunTime = new MCloudMPRunTimeImpl(application);
        cloudRunTime.onCreate();
        return cloudRunTime;
    }

    /**
     * Defaults to true and is only changed through setRequestBasicPermission.
     */
    public static boolean mQuestBasicPermission = true;
    public static void setRequestBasicPermission(boolean request) {
        mQuestBasicPermission = request;
    }

    public static boolean needRequestBasicPermission() {
        return mQuestBasicPermission;
    }

    /**
     * Plain holder with public mutable fields grouping a bundle, its Application and a theme.
     */
    public static class ApplicationWrapper {
        public ApkPluginManager.BundleInfo bundleInfo;
        public Application application;
        public Resources.Theme theme;
    }
}
