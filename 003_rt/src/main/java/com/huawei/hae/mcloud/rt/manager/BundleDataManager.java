/*
 * Keeps the registry of loaded bundles, keyed by package name, plus a per-alias store of
 * VersionInfo that version checks fill. addBundle stores a bundle, registers its broadcast
 * receiver through ApkPluginManager, tells BundleStateListeners the entry is ready, and preloads
 * each alias of a preload bundle through MBusAccess. Lookup by package name is a direct map read,
 * while lookups by alias or file path scan every entry. createBundle only builds a bundle from
 * package meta-data; it must then be passed to addBundle to be registered. sendExitCommand
 * broadcasts an exit request through a reflective call on the application's Context.
 */
package com.huawei.hae.mcloud.rt.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.core.BundleObservable;
import com.huawei.hae.mcloud.rt.data.BaseBundle;
import com.huawei.hae.mcloud.rt.helper.BundleHelper;
import com.huawei.hae.mcloud.rt.helper.BundleVersionCheckHelper.VersionInfo;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.hae.mcloud.rt.pluginloader.ApkPluginManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BundleDataManager extends BundleObservable {

	private static final String TAG = "runtime";

	/**
	 * ConcurrentHashMap rejects null keys, so addBundle throws NullPointerException for a bundle
	 * whose package name is null. getBundleByPackageName, containsBundle and removeBundle do the
	 * same for a null name.
	 */
	private final Map<String, BaseBundle> mBundleMap = new ConcurrentHashMap<String, BaseBundle>();

	/**
	 * Holds one VersionInfo per alias; a later check replaces the earlier one.
	 */
	private final Map<String, VersionInfo> mVersionInfoMap = Collections.synchronizedMap(new HashMap<String, VersionInfo>());

	private final MCloudRunTime mApplication;

	private final BundleHelper mBundleHelper;

	/**
	 * A plain HashSet that the notify methods iterate directly, so a listener must not add or
	 * remove listeners from inside its callback.
	 */
	private Set<BundleStateListener> mListeners = new HashSet<BundleStateListener>();

	/**
	 * The BundleHelper is read once here, so the application must already provide it when this
	 * manager is constructed.
	 */
	public BundleDataManager(MCloudRunTime application) {
		this.mApplication = application;
		mBundleHelper = mApplication.getBundleHelper();
	}

	public String[] listBundles() {
		return mBundleMap.keySet().toArray(new String[0]);
	}

	public BaseBundle[] listAllBaseBundles() {
		return mBundleMap.values().toArray(new BaseBundle[0]);
	}

	public void addBundleStateListener(BundleStateListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Passing null removes every listener, not just one.
	 */
	public void removeBundleStateListener(BundleStateListener listener) {
		if (listener == null) {
			mListeners.clear();
		} else {
			mListeners.remove(listener);
		}
	}

	/**
	 * addBundle calls this after storing the bundle, so listeners can already look it up by
	 * package name. Null entries are skipped.
	 */
	public void notifyBundleCacheReady(BaseBundle baseBundle) {
		Iterator<BundleStateListener> iterator = mListeners.iterator();
		while (iterator.hasNext()) {
			BundleStateListener listener = iterator.next();
			if (listener != null) {
				listener.onBundleCacheReady(baseBundle);
			}
		}
	}

	public void notifyAllBundlesCacheReady() {
		Iterator<BundleStateListener> iterator = mListeners.iterator();
		while (iterator.hasNext()) {
			BundleStateListener listener = iterator.next();
			if (listener != null) {
				listener.onAllBundlesCacheReady();
			}
		}
	}

	public interface BundleStateListener {

		public void onBundleCacheReady(BaseBundle baseBundle);

		public void onAllBundlesCacheReady();
	}

	public BaseBundle getBundleByPackageName(String packageName) {
		return mBundleMap.get(packageName);
	}

	/**
	 * Matches against every service alias of each bundle and returns the first hit.
	 * ConcurrentHashMap iteration order is undefined, so if two bundles share an alias, either may
	 * be returned. A null alias never matches and yields null.
	 */
	public BaseBundle getBundleByBundleAlias(String bundleAlias) {
		for (String packageName : mBundleMap.keySet()) {
			BaseBundle baseBundle = mBundleMap.get(packageName);
			// A bundle removed meanwhile is skipped.
			if (baseBundle == null) {
				continue;
			}
			String[] serviceAlias = baseBundle.getServicesAlias();
			if (serviceAlias != null) {
				for (String alias : serviceAlias) {
					if (bundleAlias != null && bundleAlias.equals(alias)) {
						return baseBundle;
					}
				}
			}
		}
		return null;
	}

	public BaseBundle getBundleByFilePath(String filePath) {
		if (filePath == null) {
			return null;
		}

		// Works on a snapshot of the values, so concurrent adds or removes do not disturb the
		// scan.
		BaseBundle[] baseBundles = mBundleMap.values().toArray(new BaseBundle[0]);
		if (baseBundles != null) {
			for (BaseBundle baseBundle : baseBundles) {
				if (baseBundle != null && filePath.equals(baseBundle.getBundleLocalPath())) {
					return baseBundle;
				}
			}
		}
		return null;
	}

	/**
	 * Order matters: the bundle is stored, then its receiver is registered, then listeners are
	 * notified, and preloading comes last.
	 */
	public boolean addBundle(BaseBundle baseBundle) {
		if (baseBundle == null) {
			return false;
		}
		// A bundle with the same package name replaces the one stored before.
		mBundleMap.put(baseBundle.getPackageName(), baseBundle);

		ApkPluginManager.getInstance().registerBundleBroadcastReceiver(baseBundle.getBundleLocalPath());

		notifyBundleCacheReady(baseBundle);

		if (baseBundle.isPreLoad()) {
			String[] serviceAlias = baseBundle.getServicesAlias();
			if (serviceAlias != null) {
				for (int i = 0; i < serviceAlias.length; i++) {
					MBusAccess.getInstance().preLoadBundle(serviceAlias[i]);
				}
			}
		}

		return true;
	}

	/**
	 * Returns true even when nothing was stored under this name, and no listener is notified.
	 */
	public boolean removeBundle(String packageName) {
		mBundleMap.remove(packageName);
		return true;
	}

	public boolean containsBundle(String packageName) {
		return mBundleMap.get(packageName) != null;
	}

	/**
	 * Returns null, logging a warning when bundlePath is given, if the package info or its
	 * meta-data is missing or the meta-data type has no bundle class. The result is built but not
	 * added to the registry.
	 */
	public BaseBundle createBundle(PackageInfo packageInfo, String bundlePath) {
		if (packageInfo == null || packageInfo.applicationInfo == null || packageInfo.applicationInfo.metaData == null) {
			if (bundlePath != null) {
				mApplication.getLogTool().w(TAG, "createBundle failed because cannot get packageInfo with bundle: " + bundlePath);
			}
			return null;
		}
		int bundleType = mBundleHelper.getBundleTypeFromMetaData(packageInfo);
		BaseBundle baseBundle = mBundleHelper.buildBundleFromType(bundleType);
		if (baseBundle != null) {
			baseBundle.buildBundle(packageInfo, bundlePath);
			return baseBundle;
		}
		if (bundlePath != null) {
			mApplication.getLogTool().w(TAG, "createBundle failed because cannot have valid bundle type: " + bundlePath);
		}
		return null;
	}

	/**
	 * Broadcasts an exit command carrying the aliases; MBusAccess's receiver acts on the action
	 * string and the "COMMAND" extra ("EXIT").
	 */
	public void sendExitCommand(String[] bundleAlias) {
		Intent intent = new Intent();
		intent.setAction("com.huawei.hae.mcloud.rt.COMMAND");
		intent.putExtra("services_alias", bundleAlias);
		intent.putExtra("COMMAND", "EXIT");
		sendBroadcast(intent);
	}

	/**
	 * Called by version checks for each alias that has an upgrade; null aliases are allowed by the
	 * synchronized HashMap.
	 */
	public void addVersionInfo(String bundleAlias, VersionInfo versionInfo) {
		mVersionInfoMap.put(bundleAlias, versionInfo);
	}

	public VersionInfo getVersionInfo(String bundleAlias) {
		return mVersionInfoMap.get(bundleAlias);
	}

	/**
	 * Looks up sendBroadcast as declared on Context and invokes it on the application context. Any
	 * reflection or invocation failure is logged and not rethrown, so the caller cannot tell
	 * whether the broadcast went out.
	 */
	private void sendBroadcast(Intent intent) {
		Method function = null;
		try {
			function = Context.class.getDeclaredMethod("sendBroadcast", Intent.class);
			function.setAccessible(true);
			function.invoke(mApplication.getAndroidContext(), intent);
		} catch (Exception e) {
			LogTools.getInstance().e(TAG, "sendExitCommand have an exception:", e);
		}
	}
}
