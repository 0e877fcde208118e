/*
 * Static helpers that plugin code calls in place of plain Context methods. Activity and service
 * calls go to PluginUtils first and fall back to the given Context when PluginUtils returns false
 * or null. Receivers, pending intents and system services use the container application when
 * PluginUtils supplies one, otherwise the caller's application context. The class also keeps
 * process-wide static state: the names of loaded libraries, the attached RuntimeContext, a cache
 * of resource-wrapping contexts, and two SharedPreferences files for map metadata and per-plugin
 * language.
 */
package com.huawei.hae.mcloud.rt.apkplugin;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.utils.ContextResourcesWrapper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 插件工具类
 */
public class Plugin {
	private static final String TAG = "Plugin";

	public static final String ACTION_PACKAGE_ADDED = "com.alfred.mercury.ACTION_PACKAGE_ADDED";
	public static final String ACTION_PACKAGE_REMOVED = "com.alfred.mercury.ACTION_PACKAGE_REMOVED";
	public final static  String MULTI_LANGUAGE_FILE = "native_language_file";
	public final static  String CURRENT_LANGUAGE = "current_language";

	/**
	 * 已加载的library名字集合
	 */
	private static Set<String> mLoadedSoSet = new HashSet<String>();
	/**
	 * Reports only names recorded through addLibrary; nothing here loads a library, so a caller
	 * checks, loads, and then records the name itself.
	 */
	public static boolean isLibraryLoaded(String libName) {
		return mLoadedSoSet.contains(libName);
	}

	public static void addLibrary(String libName) {
		mLoadedSoSet.add(libName);
	}

	/**
	 * Filled once by the static block below with Context service-name constants; as a HashSet it
	 * holds each name once.
	 */
	public static final Set<String> SECURITY_SYSTEM_SERVICES = new HashSet<String>();
	static {
		SECURITY_SYSTEM_SERVICES.add(Context.CLIPBOARD_SERVICE);
		SECURITY_SYSTEM_SERVICES.add(Context.AUDIO_SERVICE);
		SECURITY_SYSTEM_SERVICES.add(Context.LOCATION_SERVICE);
		SECURITY_SYSTEM_SERVICES.add(Context.AUDIO_SERVICE);
		SECURITY_SYSTEM_SERVICES.add(Context.BLUETOOTH_SERVICE);
		SECURITY_SYSTEM_SERVICES.add(Context.CONNECTIVITY_SERVICE);
		SECURITY_SYSTEM_SERVICES.add(Context.WIFI_SERVICE);
		SECURITY_SYSTEM_SERVICES.add(Context.WIFI_P2P_SERVICE);
		SECURITY_SYSTEM_SERVICES.add(Context.TELEPHONY_SERVICE);
		SECURITY_SYSTEM_SERVICES.add(Context.NOTIFICATION_SERVICE);

	}

	private static Class<?> sClsPluginContainerActivity;
	static {
		// If the class cannot be found the field stays null, and getContainerActivity then always
		// returns the activity it was given.
		try {
			sClsPluginContainerActivity = Class
					.forName("com.huawei.hae.mcloud.rt.pluginloader.PluginContainerActivity");
		} catch (ClassNotFoundException e) {
		}
	}

	private static RuntimeContext sRuntimeContext;

	/**
	 * Replaces any context attached earlier; ctx must not be null, since its path field is read
	 * right away, and the APK file name is logged only when that path is set.
	 */
	public static void attach(RuntimeContext ctx) {
		sRuntimeContext = ctx;
		if (ctx.mApkPath != null) {
			LogTools.getInstance().e(TAG,
					"attached plugin: " + new File(ctx.mApkPath).getName());
		}
	}

	/**
	 * 获取Mercury版本号
	 * 
	 * @return Mercury版本号
	 */
	public static final int getMercuryVersionCode() {
		return 1;
	}

	/**
	 * 获取Mercury版本名称
	 * 
	 * @return Mercury版本名称
	 */
	public static final String getMercuryVersionName() {
		return "1.0.0";
	}

	/**
	 * May be null, so every caller below checks it and falls back to a Context it already has.
	 */
	public static Application getContainerApplication() {
		return PluginUtils.getApplication();
	}

	/**
	 * With no container application, a plugin activity gets its own application context, cast to
	 * Application.
	 */
	public static Application getApplication(Context ctx) {
		Application app = getContainerApplication();
		return app == null ? (Application) ctx.getApplicationContext() : app;
	}

	/**
	 * 判断当前是否为插件模式
	 */
	public static boolean isPluginMode() {
		return PluginUtils.isPluginMode();
	}

	/**
	 * 启动页面
	 */
	public static void startActivity(Context ctx, Intent intent) {
		// A false result means PluginUtils did not handle the intent, so the normal Context start
		// runs instead.
		if (!PluginUtils.startActivity(ctx, intent)) {
			ctx.startActivity(intent);
		}
	}

	/**
	 * 启动service服务
	 * @param ctx  context
	 * @param service  intent
	 * @return 启动的service组件名
	 */
	public static ComponentName startService(Context ctx, Intent service) {
		// A null component name means PluginUtils did not start the service, so the Context starts
		// it instead.
		ComponentName ret = PluginUtils.startService(ctx, service);
		if (ret == null) {
			ret = ctx.startService(service);
		}
		return ret;
	}

	/**
	 * 绑定service服务
	 */
	public static boolean bindService(Context ctx, Intent service,
									  ServiceConnection conn, int flags) {
		boolean ret = PluginUtils.bindService(ctx, service, conn, flags);
		if (!ret) {
			ret = ctx.bindService(service, conn, flags);
		}
		return ret;
	}

	/**
	 * 取消绑定service服务
	 */
	public static void unbindService(Context ctx, ServiceConnection conn) {
		// Unlike bindService, there is no fallback to ctx.unbindService here.
		PluginUtils.unbindService(ctx, conn);
	}

	/**
	 * 关闭service服务
	 *
	 * @param ctx     context
	 * @param service intent
	 */
	public static boolean stopService(Context ctx, Intent service) {
		boolean ret = PluginUtils.stopService(ctx, service);
		if (!ret) {
			ret = ctx.stopService(service);
		}
		return ret;
	}

	/**
	 * 注册广播
	 * @param receiver  广播接收者
	 * @param filter  intent筛选器
	 * @return 匹配的粘性广播intent
	 */
	public static Intent registerReceiver(Context ctx,
			BroadcastReceiver receiver, IntentFilter filter) {
		Application app = getContainerApplication();
		// Registration goes on an application-level context, so the receiver is not tied to the
		// caller's activity; unregisterReceiver picks its context the same way, so the two calls
		// match.
		ctx = (app != null) ? app : ctx.getApplicationContext();
		return ctx.registerReceiver(receiver, filter);
	}

	/**
	 * 取消广播接收
	 * @param receiver  广播接收者
	 */
	public static void unregisterReceiver(Context ctx,
			BroadcastReceiver receiver) {
		Application app = getContainerApplication();
		ctx = (app != null) ? app : ctx.getApplicationContext();
		ctx.unregisterReceiver(receiver);
	}

	/**
	 * 创建PendingService
	 */
	public static PendingIntent getServicePendingIntent(Context context,
                                                        int requestCode, Intent intent, int flags) {
		Application app = getContainerApplication();
		// The pending intent is created from the same application-level context choice as receiver
		// registration.
		context = (app != null) ? app : context.getApplicationContext();
		return PendingIntent.getService(context, requestCode, intent, flags);
	}

	/**
	 * 创建PendingActivity
	 */
	public static PendingIntent getActivityPendingIntent(Context context,
                                                         int requestCode, Intent intent, int flags, Bundle options) {
		Application app = getContainerApplication();
		context = (app != null) ? app : context.getApplicationContext();
		return PendingIntent.getActivity(context, requestCode, intent,
				flags, options);
	}

	/**
	 * 获取宿主工程中的ContainerActivity
	 */
	public static Activity getContainerActivity(Activity activity) {
		// The parent is returned only when it is an instance of the container activity class; a
		// null activity, a missing parent or any other parent type returns the argument unchanged.
		Activity parentAct = activity != null ? activity.getParent() : null;
		if (parentAct == null || sClsPluginContainerActivity == null
				|| !sClsPluginContainerActivity.isAssignableFrom(parentAct
				.getClass())) {
			return activity;
		}
		return parentAct;
	}

	/**
	 * 获取系统服务
	 */
	public static Object getSystemService(Activity activity, String name) {
		// The service comes from the container application, or from the activity's application
		// when there is none.
		return getApplication(activity).getSystemService(name);
	}

	/**
	 * 获取系统服务
	 */
	public static Object getSystemService(Context ctx, String name) {
		// The service comes from the container application, or from the context's application
		// when there is none.
		return getApplication(ctx).getSystemService(name);
	}

	/**
	 * 获取Container的Context对象
	 */
	@Deprecated
	public static synchronized Context getCompactContainerContext(Context ctx) {

		Context baseCtx = null;

		Context compactCtx = null;
		// The search goes in order: the context itself, then its base context, then the cache, and
		// only then is a new wrapper built.
		if (ctx instanceof ContextResourcesWrapper) {
			compactCtx = ctx;
		} else if (ctx instanceof ContextWrapper) {
			baseCtx = ((ContextWrapper) ctx).getBaseContext();
			if (baseCtx instanceof ContextResourcesWrapper) {
				compactCtx = baseCtx;
			}
		}

		// Synchronized because the WeakHashMap cache is not thread-safe on its own.
		WeakReference<Context> cached = mCompactContexts.get(ctx);
		if (compactCtx == null && cached != null) {
			compactCtx = cached.get();
		}

		if (compactCtx == null) {
			// The new wrapper's base is the container activity for an activity, else the
			// application, while the resources still come from ctx.
			if (ctx instanceof Activity) {
				baseCtx = Plugin.getContainerActivity((Activity) ctx);
			} else {
				baseCtx = getApplication(ctx);
			}
			compactCtx = new ContextResourcesWrapper(baseCtx, ctx.getResources());
			mCompactContexts.put(ctx, new WeakReference<Context>(compactCtx));
		}
		return compactCtx;
	}

	/**
	 * Weak keys, so a cached wrapper is dropped once its source context is no longer referenced;
	 * weak values too, as a wrapper may hold its source activity as its base.
	 */
	private static final Map<Context, WeakReference<Context>> mCompactContexts = new WeakHashMap<Context, WeakReference<Context>>();

	/**
	 * 获取当前进程名称
	 */
	public static String getCurrentProcessName(Context context) {
		return PluginUtils.getCurrentProcessName(context);
	}

	/**
	 * 切换语言显示
	 */
	public static void updateResource(Resources res, Locale myLocale) {
		// A null resources object or locale leaves the configuration untouched.
		if(res == null || myLocale==null) {
			return;
		}
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// The configuration object read from res is edited in place, then applied back with the
		// current display metrics.
		conf.locale = myLocale;
		res.updateConfiguration(conf, dm);
	}

	/**
	 * 存储MAP信息
	 * @param key  键
	 * @param value  值
	 */
	public static void setMapMetaData(Context ctx,String key,String value) {
		try {
			// commit writes synchronously. Failures are only logged.
			SharedPreferences sharedPreferences = ctx.getSharedPreferences("map_metedata", Context.MODE_PRIVATE);
			sharedPreferences.edit().putString(key, value).commit();
		} catch (Exception ex) {
			LogTools.getInstance().e(TAG, "setMapMetaData have an exception:",ex);
		}
	}

	/**
	 * 获取已存储map
	 */
	public static Map<String, String> getMapMetaData(Context ctx) {
		try {
			SharedPreferences sharedPreferences = ctx.getSharedPreferences("map_metedata", Context.MODE_PRIVATE);
			// Returns every entry of the preferences file that setMapMetaData writes; on any
			// exception it logs and returns null rather than an empty map.
			return (Map<String, String>)sharedPreferences.getAll();
		} catch (Exception ex) {
			LogTools.getInstance().e(TAG, "getMapMetaData have an exception:",ex);
			return null;
		}
	}

	/**
	 * 存储插件语言信息
	 * @param packageName  插件包名
	 * @param languageInfo 语言信息
	 */
	public static void setPluginLanguage(String packageName,String languageInfo) {
		try {
			// With no container application the call on ctx throws, and the catch only logs, so
			// nothing is stored.
			Context ctx = Plugin.getContainerApplication();
			SharedPreferences sharedPreferences = ctx.getSharedPreferences("plugin_lan", Context.MODE_PRIVATE);
			sharedPreferences.edit().putString(packageName, languageInfo).commit();
		} catch (Exception ex) {
			LogTools.getInstance().e(TAG, "setPluginLanguage have an exception:",ex);
		}
	}

	/**
	 * 获取已存储插件语言信息
	 * @param packageName  插件包名
	 */
	public static String getPluginLanguage(String packageName) {
		try {
			Context ctx = Plugin.getContainerApplication();
			SharedPreferences sharedPreferences = ctx.getSharedPreferences("plugin_lan", Context.MODE_PRIVATE);
			// Null when nothing was stored for this package or when reading fails.
			return sharedPreferences.getString(packageName,null);
		} catch (Exception ex) {
			LogTools.getInstance().e(TAG, "getPluginLanguage have an exception:",ex);
			return null;
		}
	}
}
