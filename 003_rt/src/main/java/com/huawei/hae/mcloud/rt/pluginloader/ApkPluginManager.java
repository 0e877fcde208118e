/*
 * Loads plugin APK files and lets their activities, services and receivers run through
 * pre-declared container components of the host. One shared instance keeps all the state: loaded
 * bundles keyed by package name, blocking queues of free container indices, maps from each plugin
 * component to its assigned container, and bindings to plugins that run in numbered container
 * processes. init must run once before anything else. startBundle then either loads a plugin in
 * this process through loadBundle or hands it to a process container service.
 * getBundleActivityIntent and getBundleServiceIntent wrap plugin intents into container intents,
 * and the recycle methods return container indices to their queues.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.apkplugin.Plugin;
import com.huawei.hae.mcloud.rt.data.BaseBundle;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.hae.mcloud.rt.pluginloader.services.IMainService;
import com.huawei.hae.mcloud.rt.pluginloader.services.IPluginService;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginManifestUtil;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.pluginloader.utils.XmlManifestReader;
import com.huawei.hae.mcloud.rt.service.BundleContainers;
import com.huawei.hae.mcloud.rt.utils.IOUtils;
import com.huawei.hae.mcloud.rt.utils.ReflectUtils;

import dalvik.system.DexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkPluginManager {

    private static final String TAG = ApkPluginManager.class.getSimpleName();
    
	private static final boolean DEBUG_SHOW_INFO = false;

	private static final String BUNDLE_EXTENSION = ".apk";

	/**
	 * Set by init under the external cache directory, or under the internal cache when no external
	 * one is available; stays null until init runs.
	 */
	private File BUNDLE_FILE_FOLDER;
	/**
	 * Output directory for optimized dex files of every plugin class loader built in
	 * loadClassLoader.
	 */
	private File DEX_FILE_FOLDER;
	/**
	 * Parent of the per-plugin data directories that BundleInfo.generateApplicationInfo creates,
	 * one subdirectory per package name.
	 */
	private File BASE_DATA_FOLDER;
	/**
	 * Holds the smart_load.info file that initBundleRecorderMap reads and
	 * saveBundleRecorderMapToFile overwrites.
	 */
	private File SMART_LOAD_FOLDER;

	/**
	 * Created lazily by getInstance; every static and instance pool below is shared through it.
	 */
	private static ApkPluginManager sInstance;
	/**
	 * The Application given to init. Many methods cast it to MCloudRunTime, so init must receive
	 * an application of that type.
	 */
	private Application mContext;
	
	/**
	 * Loaded bundles keyed by package name. The LinkedHashMap keeps insertion order, which
	 * doSmartLoad relies on to treat the last key as the most recently loaded bundle and which
	 * resolveIntent uses as its search order.
	 */
	private final Map<String, BundleInfo> mBundles = Collections.synchronizedMap(new LinkedHashMap<String, BundleInfo>());
	
	/**
	 * 包名以及容器映射，多个包名对应一个容器
	 */
	public final Map<String, List<ComponentName>> mContainersMap = Collections.synchronizedMap(new HashMap<String, List<ComponentName>>());
	/**
	 * 可用Service容器
	 */
	private final Queue<ComponentName> mValidServiceContainers = new LinkedList<ComponentName>();
	/**
	 * 可用ContentProvider容器
	 */
	public static final Queue<PluginContainerContentProvider> mValidProviderContainers = new LinkedList<PluginContainerContentProvider>();
	/**
	 * authority以及容器映射
	 */
	public static final Map<String, PluginContainerContentProvider> mContentProviderMap = Collections.synchronizedMap(new HashMap<String, PluginContainerContentProvider>());

	/**
	 * 框架自身的Router Intent
	 */
	private Intent mRouterIntent;
	
	/**
	 * 独立进程插件的PluginService
	 */
	private final Map<String, IPluginService> mPluginServiceMap = Collections.synchronizedMap(new HashMap<String, IPluginService>());
	/**
	 * 独立进程插件的ServiceConnection
	 */
	private final Map<String, ServiceConnection> mPluginServiceConnMap = Collections.synchronizedMap(new HashMap<String, ServiceConnection>());
	
	/**
	 * 非独立进程插件的Broadcast Receiver 容器Set
	 */ 
	private final Set<ComponentName> mBroadcastReceiverComponentNameSet = new HashSet<ComponentName>();
	
	private final Set<BroadcastReceiver> mBroadcastReceiverSet = new HashSet<BroadcastReceiver>();
	
	/**
	 * 通过startActivityForResult获取结果容器用
	 */
	public final SparseArray<WeakReference<Activity>> mChildRequests = new SparseArray<WeakReference<Activity>>();

	/**
	 * Proxy to the main container process service. The connection made in bindMainService sets it
	 * asynchronously. While it is non-null, launch mode, container and resolve lookups are
	 * delegated to it.
	 */
	private IMainService mIMainService;
	/**
	 * Package names whose load is in progress. loadBundle adds a name before building and removes
	 * it in its finally block, so concurrent loads of the same package wait instead of building
	 * twice.
	 */
	private Set<String> mSynchronizedBundleSet = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Packages marked as independent-process plugins through registerIndependentProcess.
	 * Membership decides whether per-process or host pools are used for containers.
	 */
	private static final Set<String> mIndependentProcessSet = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Maps package name to the process container index assigned by findProcessContainer. The map
	 * object is also the lock for assigning and recycling process indices.
	 */
	public static final Map<String, Integer> mIndependentProcessMap = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());
	/**
	 * Free process container indices, filled with 1..sProcessContainerCount by initContainers. Its
	 * capacity equals that count, so adding beyond it makes add throw IllegalStateException.
	 */
	private static BlockingQueue<Integer> mProcessContainerQueue = new ArrayBlockingQueue<Integer>(BundleContainers.sProcessContainerCount);
	/**
	 * Per process index, the free standard activity container indices 1..50, refilled by
	 * recycleProcessContainer.
	 */
	private static final Map<Integer, BlockingQueue<Integer>> mProcessActivityContainerMap = Collections.synchronizedMap(
			new HashMap<Integer, BlockingQueue<Integer>>() );
	/**
	 * Per process index, the free singleInstance activity container indices 1..10.
	 */
	private static final Map<Integer, BlockingQueue<Integer>> mProcessActivitySGContainerMap = Collections.synchronizedMap(
			new HashMap<Integer, BlockingQueue<Integer>>() );
	/**
	 * Per process index, the free service container indices 1..20, refilled by
	 * recycleProcessContainer.
	 */
	private static final Map<Integer, BlockingQueue<Integer>> mProcessServiceContainerMap = Collections.synchronizedMap(
			new HashMap<Integer, BlockingQueue<Integer>>() );
	/**
	 * Plugin activity component to a container registered from outside. findActivityContainer
	 * returns these without recording them in mActivityContainerMap, so recycleActivityContainer
	 * never touches them.
	 */
	public static final Map<ComponentName, ComponentName> mExternalActivityContainerMap = Collections.synchronizedMap(
			new HashMap<ComponentName, ComponentName>());
	/**
	 * Plugin service component to an externally registered container; consulted by
	 * findServiceContainer before the host pool and likewise never recycled.
	 */
	public static final Map<ComponentName, ComponentName> mExternalServiceContainerMap = Collections.synchronizedMap(
			new HashMap<ComponentName, ComponentName>() );
	/**
	 * Host process pool of standard activity container indices 1..100.
	 */
	private static BlockingQueue<Integer> mActivityContainerQueue = new ArrayBlockingQueue<Integer>(100);
	/**
	 * Host process pool of singleInstance activity container indices 1..10.
	 */
	private static BlockingQueue<Integer> mActivitySGContainerQueue = new ArrayBlockingQueue<Integer>(10);
	/**
	 * Host process pool of service container indices 1..50.
	 */
	private static BlockingQueue<Integer> mServiceContainerQueue = new ArrayBlockingQueue<Integer>(50);
	/**
	 * Plugin activity component to the container taken from a pool. The map is also the lock for
	 * findActivityContainer and recycleActivityContainer, so taking and returning an index happen
	 * atomically with the mapping.
	 */
	public final Map<ComponentName, ComponentName> mActivityContainerMap = Collections.synchronizedMap(
			new HashMap<ComponentName, ComponentName>());
	/**
	 * Plugin service component to the container taken from a pool; also the lock for
	 * findServiceContainer and recycleServiceContainer.
	 */
	public final Map<ComponentName, ComponentName> mServiceContainerMap = Collections.synchronizedMap(
			new HashMap<ComponentName, ComponentName>());

	/**
	 * Parse cache keyed by APK path, filled by buildPackageAndResolverInfo; a plain HashMap with
	 * no synchronization of its own.
	 */
	private Map<String, BundleInfo> mPackageInfoMap = new HashMap<String, BundleInfo>();
	/**
	 * One receiver shared by all plugins. installReceivers creates it on first need and registers
	 * it once per intent filter, handing it each plugin ResolveInfo.
	 */
	private PluginContainerBroadcastReceiver mPluginContainerBroadcastReceiver;
	/**
	 * Operation codes passed through handleServiceIntent to choose between start, bind and stop.
	 */
	private static final int START_SERVICE = 0;
	private static final int BIND_SERVICE = 1;
	private static final int STOP_SERVICE = 2;
	
	/**
	 * Usage record: outer key is the first service alias of the previously loaded bundle, or
	 * "Root" when none was loaded; inner map counts how often each alias was loaded right after
	 * it. Persisted with Java serialization.
	 */
	private static final Map<String, Map<String, Integer>> mBundleRecorderMap = Collections.synchronizedMap( new HashMap<String, Map<String, Integer>>());
	
	/**
	 * 整个客户端供导入的ChildActivity逻辑所使用的容器，在使用该容器时，ChildActivity Activity不进行切换
	 */
	public static ComponentName mContainerActivityComponentName;
	
	/**
	 * 外部注册的一些插件的容器Activity，这个容器框架不做主动切换
	 * 同一进程内，如果该容器和页面容器(ActivityContainer)对应，那么将只使用这个容器
	 * String:插件包名
	 * ComponentName:容器
	 */
	public static final Map<String, ComponentName> mExternalPluginActivityContainerMap = Collections.synchronizedMap( 
			new HashMap<String, ComponentName>());
	
	/**
	 * 外部注册的一些独立进程插件的容器Activity，这个容器框架不做主动切换
	 * 同一进程内，如果该容器和页面容器(ActivityContainerProcess)对应，那么将只使用这个容器
	 * String:插件包名
	 * Pair<Integer, ComponentName> Integer:对应的进程标志 ComponentName:容器
	 */
	public static final Map<String, Pair<Integer, ComponentName>> mExternalIndependentPluginActivityContainerMap = Collections.synchronizedMap(
			new HashMap<String, Pair<Integer, ComponentName>>());
	
	/**
	 * Process indices owned by externally registered independent containers. findProcessContainer
	 * skips them when it reclaims indices of processes that are no longer running.
	 */
	private List<Integer> mProcessContainerIgnoreList = new ArrayList<Integer>();
	
	/**
	 * Creates the instance on first call. The constructor sets nothing, so init(Application) must
	 * still be called before any method that uses mContext, the folders or the container pools.
	 */
	public static ApkPluginManager getInstance() {
		if (sInstance == null) {
			synchronized (ApkPluginManager.class) {
				if (sInstance == null) {
					sInstance = new ApkPluginManager();
				}
			}
		}

		return sInstance;
	}
	
	@Deprecated
	public static ApkPluginManager getInstance(Context context) {
		return getInstance();
	}

	private ApkPluginManager() {
		
	}
	
	/**
	 * The stored intent is passed to process containers in startBundle and to every
	 * PluginClassLoader, so it must be set before bundles are started to reach them.
	 */
	public void setRouterIntent(Intent intent){
		mRouterIntent = intent;
	}
	
	/**
	 * Order matters: the folders must exist before initBundleRecorderMap reads from
	 * SMART_LOAD_FOLDER. The static pools filled by initContainers are sized exactly to their
	 * contents, so a second call in the same process makes their add calls throw
	 * IllegalStateException.
	 */
	public void init(Application app) {
		mContext = app;

		File cacheFolder = mContext.getExternalCacheDir();
		if (null == cacheFolder) {
			cacheFolder = mContext.getCacheDir();
		}

		BUNDLE_FILE_FOLDER = new File(cacheFolder, "bundle");
		DEX_FILE_FOLDER = mContext.getDir("dex", Context.MODE_PRIVATE);
		BASE_DATA_FOLDER = mContext.getDir("bundle_data", Context.MODE_PRIVATE);
		DEX_FILE_FOLDER.mkdirs();
		
		SMART_LOAD_FOLDER = mContext.getDir("smart_load", Context.MODE_PRIVATE);

		// Restores the usage record from disk so that doSmartLoad predictions survive restarts.
		initBundleRecorderMap();
		
		// Reads the static external registration map as it is now, so independent containers
		// registered after init are not put in the ignore list.
		initProcessContainerIgnoreList();
		
		initContainers();
	}
	
	/**
	 * Copies the process index of every registered external independent container into
	 * mProcessContainerIgnoreList and returns that same list. Null entries in the map are skipped.
	 */
	private List<Integer> initProcessContainerIgnoreList() {
		Pair<Integer, ComponentName>[] containerPairs = mExternalIndependentPluginActivityContainerMap.values().toArray( new Pair[0] );
		if( containerPairs != null ) {
			for( int j = 0; j < containerPairs.length; j++ ) {
				if( containerPairs[j] != null ) {
					mProcessContainerIgnoreList.add(containerPairs[j].first);
				}
			}
		}
		return mProcessContainerIgnoreList;
	}
	
	/**
	 * 初始化容器
	 */
	private void initContainers() {
		
		// Each process index gets its own fresh pools. Indices start at 1 because they become the
		// numeric suffix of container class names such as Process2 and ActivityContainer7.
		for (int i = 1; i <= BundleContainers.sProcessContainerCount; i++) {
			mProcessContainerQueue.add(i);

			BlockingQueue<Integer> containerQueue = new ArrayBlockingQueue<Integer>(50);
			for (int j = 1; j <= 50; j++) {
				containerQueue.add(j);
			}
			mProcessActivityContainerMap.put(i, containerQueue);
			
			containerQueue = new ArrayBlockingQueue<Integer>(10);
			for (int j = 1; j <= 10; j++) {
				containerQueue.add(j);
			}
			mProcessActivitySGContainerMap.put(i, containerQueue);
			
			containerQueue = new ArrayBlockingQueue<Integer>(20);
			for (int j = 1; j <= 20; j++) {
				containerQueue.add(j);
			}
			mProcessServiceContainerMap.put(i, containerQueue);
		}
		
		// Host process pools, used for plugins not registered as independent processes.
		for (int i = 1; i <= 100; i++) {
			mActivityContainerQueue.add(i);
		}
		for (int i = 1; i <= 10; i++) {
			mActivitySGContainerQueue.add(i);
		}
		for (int i = 1; i <= 50; i++) {
			mServiceContainerQueue.add(i);
		}
	}
	
	public PluginContainerContentProvider getContentProvider(String authority) {
		// Reads the authority map while holding the provider pool queue as a lock.
		synchronized (mValidProviderContainers) {
			return mContentProviderMap.get(authority);
		}
	}
	
	public List<BundleInfo> getInstalledBundles() {
		// Returns a snapshot copy, so callers may iterate it while bundles are being added or
		// removed.
		return new ArrayList<BundleInfo>(mBundles.values());
	}
	
	/**
	 * Fills bundleInfo with the plugin's PackageInfo and, per component class name, a list holding
	 * one ResolveInfo for each intent filter. A cache hit copies the cached map references instead
	 * of new maps, so later puts, such as those from installProviders, show up in both objects.
	 * Returns false only when the file is missing or both parse paths fail.
	 */
	public boolean buildPackageAndResolverInfo(BundleInfo bundleInfo, String bundleFile) {

		BundleInfo cacheBundleInfo = mPackageInfoMap.get(bundleFile);
		if (null != cacheBundleInfo) {
			// 共享内部引用
			bundleInfo.packageInfo = cacheBundleInfo.packageInfo;
			bundleInfo.mActivity = cacheBundleInfo.mActivity;
			bundleInfo.mService = cacheBundleInfo.mService;
			bundleInfo.mReceiver = cacheBundleInfo.mReceiver;
			bundleInfo.mActivityInfo = cacheBundleInfo.mActivityInfo;
			bundleInfo.mServiceInfo = cacheBundleInfo.mServiceInfo;
			bundleInfo.mReceiverInfo = cacheBundleInfo.mReceiverInfo;
			bundleInfo.mProviderInfo = cacheBundleInfo.mProviderInfo;
			bundleInfo.mProvider = cacheBundleInfo.mProvider;
			return true;
		}
		
		long startTime = System.currentTimeMillis();
		File apkFile = new File(bundleFile);
		if (!apkFile.isFile()) {
			LogTools.getInstance().e(TAG, "bundle file not exists: " + apkFile);
			return false;
		}
		try {
			// PackageParser is a hidden platform class whose constructor differs between platform
			// releases. The no-argument form is tried first, then the one taking the archive path.
			// When neither builds, the thrown exception sends control to the catch fallback below.
			Object packageParser = ReflectUtils.newInstance("android.content.pm.PackageParser");
			if( packageParser == null ) {
				packageParser = ReflectUtils.newInstance( "android.content.pm.PackageParser", bundleFile);
				if( packageParser != null ) {
					LogTools.getInstance().d(TAG, "please ignore previous reflect exception, because next function params can get the value");
				} else {
					throw new AndroidRuntimeException();
				}
			}
			
			// Tries the two-argument parsePackage signature first and the four-argument one with
			// display metrics second; the same component flags are requested in both.
			Object pkg = ReflectUtils.invoke( "android.content.pm.PackageParser", packageParser, "parsePackage",
					new Class[] {File.class, int.class}, new Object[] {apkFile, PackageManager.GET_ACTIVITIES|PackageManager.GET_SERVICES|PackageManager.GET_PROVIDERS|PackageManager.GET_RECEIVERS|PackageManager.GET_META_DATA});
			
			if( pkg == null ) {
				pkg = ReflectUtils.invoke( "android.content.pm.PackageParser", packageParser, "parsePackage",
						new Class[] {File.class, String.class, DisplayMetrics.class, int.class}, new Object[] {apkFile, apkFile.getAbsolutePath(),
							mContext.getResources().getDisplayMetrics(), PackageManager.GET_ACTIVITIES|PackageManager.GET_SERVICES|PackageManager.GET_PROVIDERS|PackageManager.GET_RECEIVERS|PackageManager.GET_META_DATA});
				if( pkg != null ) {
					LogTools.getInstance().d(TAG, "please ignore previous reflect exception, because next function params can get the value");
				} else {
					throw new AndroidRuntimeException();
				}
			}

			// The reflected package object exposes lists of component objects whose "info" field
			// holds the platform info and whose "intents" field holds the declared filters. A
			// component without filters is still recorded, with an empty list.
			ArrayList<Object> activityObjectList = (ArrayList<Object>)ReflectUtils.getValue(pkg, "activities");
			for( Object activityItem : activityObjectList ) {
				List<ResolveInfo> activityList = new ArrayList<ResolveInfo>();
				ActivityInfo activityInfo = (ActivityInfo)ReflectUtils.getValue(activityItem, "info");
				ArrayList<IntentFilter> filters = (ArrayList<IntentFilter>)ReflectUtils.getValue(activityItem, "intents");
				if( filters != null ) {
					for( IntentFilter filterItem : filters ) {
						ResolveInfo resolveInfo = new ResolveInfo();
						resolveInfo.activityInfo = activityInfo;
						resolveInfo.filter = filterItem;
						activityList.add(resolveInfo);
					}
				}
				bundleInfo.mActivity.put(activityInfo.name, activityList);
			}

			ArrayList<Object> serviceObjectList = (ArrayList<Object>)ReflectUtils.getValue(pkg, "services");
			for( Object serviceItem : serviceObjectList ) {
				List<ResolveInfo> serviceList = new ArrayList<ResolveInfo>();
				ServiceInfo serviceInfo = (ServiceInfo)ReflectUtils.getValue(serviceItem, "info");
				ArrayList<IntentFilter> filters = (ArrayList<IntentFilter>)ReflectUtils.getValue(serviceItem, "intents");
				if( filters != null ) {
					for( IntentFilter filterItem : filters ) {
						ResolveInfo resolveInfo = new ResolveInfo();
						resolveInfo.serviceInfo = serviceInfo;
						resolveInfo.filter = filterItem;
						serviceList.add(resolveInfo);
					}
				}
				bundleInfo.mService.put(serviceInfo.name, serviceList);
			}

			// Receivers are described by ActivityInfo, as on the platform, so receiverInfo is
			// stored in the activityInfo slot of ResolveInfo.
			ArrayList<Object> receiverObjectList = (ArrayList<Object>)ReflectUtils.getValue(pkg, "receivers");
			for( Object receiverItem : receiverObjectList ) {
				List<ResolveInfo> receiverList = new ArrayList<ResolveInfo>();
				ActivityInfo receiverInfo = (ActivityInfo)ReflectUtils.getValue(receiverItem, "info");
				ArrayList<IntentFilter> filters = (ArrayList<IntentFilter>)ReflectUtils.getValue(receiverItem, "intents");
				if( filters != null ) {
					for( IntentFilter filterItem : filters ) {
						ResolveInfo resolveInfo = new ResolveInfo();
						resolveInfo.activityInfo = receiverInfo;
						resolveInfo.filter = filterItem;
						receiverList.add(resolveInfo);
					}
				}
				bundleInfo.mReceiver.put(receiverInfo.name, receiverList);
			}

			// The reflected package is not a PackageInfo, so the public archive parser supplies
			// the PackageInfo whose component arrays fill the name-keyed info maps.
			PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo( apkFile.getAbsolutePath(),
					PackageManager.GET_ACTIVITIES|PackageManager.GET_SERVICES|PackageManager.GET_PROVIDERS|PackageManager.GET_RECEIVERS|PackageManager.GET_META_DATA );
			bundleInfo.packageInfo = info;
			
			buildBundleAllInfos( bundleInfo, info );

			LogTools.getInstance().d(TAG, "parse package cost time: " + (System.currentTimeMillis() - startTime));
			
			// Only the reflection path and the fallback below fill the cache. A file that is
			// missing or fails both parse paths is never cached.
			mPackageInfoMap.put(bundleFile, bundleInfo);
			
			return true;
		} catch (Exception e) {
			// Fallback when reflection fails: the archive PackageInfo supplies the info maps. The
			// binary AndroidManifest.xml is read from the zip and handed to
			// PluginManifestUtil.setAttrs. Failures inside this block are only logged; the method
			// still returns true as long as the archive PackageInfo is available.
			PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo( apkFile.getAbsolutePath(),
					PackageManager.GET_ACTIVITIES|PackageManager.GET_SERVICES|PackageManager.GET_PROVIDERS|PackageManager.GET_RECEIVERS|PackageManager.GET_META_DATA );
			if( info != null ) {
				try{
					buildBundleAllInfos( bundleInfo, info );
					ZipFile zipFile = new ZipFile(apkFile, ZipFile.OPEN_READ);
					ZipEntry entry = zipFile.getEntry("AndroidManifest.xml");
					String manifestContent = XmlManifestReader.getManifestXMLFromAPK(zipFile, entry);
					PluginManifestUtil.setAttrs(bundleInfo, manifestContent);
				} catch (Exception ex) {
					LogTools.getInstance().e(TAG, "buildBundleInfo have an exception:", ex);
				}

				bundleInfo.packageInfo = info;
				mPackageInfoMap.put(bundleFile, bundleInfo);
				return true;
			} else {
				LogTools.getInstance().e(TAG, "packageInfo is null when load bundle in apk loader: " + apkFile);
				return false;
			}
		}
	}
	
	/**
	 * Indexes archive activities, services and receivers by class name. A null array means the
	 * package declares no component of that kind and is skipped. A later entry with the same name
	 * overwrites an earlier one.
	 */
	private void buildBundleAllInfos( BundleInfo bundleInfo, PackageInfo packageInfo ) {
		ActivityInfo[] activities = packageInfo.activities;
		if( activities != null ) {
			for( int i = 0; i < activities.length; i++ ) {
				bundleInfo.mActivityInfo.put(activities[i].name, activities[i]);
			}
		}
		
		ServiceInfo[] services = packageInfo.services;
		if( services != null ) {
			for( int i = 0; i < services.length; i++ ) {
				bundleInfo.mServiceInfo.put(services[i].name, services[i]);
			}
		}
		
		ActivityInfo[] receivers = packageInfo.receivers;
		if( receivers != null ) {
			for( int i = 0; i < receivers.length; i++ ) {
				bundleInfo.mReceiverInfo.put(receivers[i].name, receivers[i]);
			}
		}
	}
	
	/**
	 * Chooses the aliases to preload, given counts of how often each alias followed the current
	 * one. Each alias is weighted by its APK size in MB. Any alias of 10 MB or more is added at
	 * once. The threshold is sum(size*count)/sum(size). Example: A at 2 MB with count 6 and B at 8
	 * MB with count 1 give (12+8)/10 = 2.0, so A is added and B is not.
	 */
	private List<String> findMaxUsedBundle(Map<String, Integer> subBundleMap) {
		
		List<String> list = new ArrayList<String>();
		if( subBundleMap == null ) {
			return list;
		}
		
		float avgWeight = 0;
		float sumScore = 0;
		Set<String> keySet = subBundleMap.keySet();
		for (String key : keySet) {
			Integer value = subBundleMap.get(key);
			if( value == null ) {
				continue;
			}
			
			BaseBundle bundle = ((MCloudRunTime)mContext).getBundleDataManager().getBundleByBundleAlias( key );
			if( bundle == null ) {
				continue;
			}
			
			File file = new File( bundle.getBundleLocalPath() );
			// A missing file has length 0, so it adds nothing to either sum.
			float weight = file.length() / (1024f*1024f);
			if( weight >= 10 ) {
				list.add(key);
			}
			
			float score = weight * value;
			
			avgWeight += weight;
			sumScore += score;
		}
		
		// When no alias resolves to a bundle both sums are 0, the result is NaN, and no comparison
		// in the next loop passes.
		avgWeight = sumScore / avgWeight;
		for (String key : keySet) {
			Integer value = subBundleMap.get(key);
			if( value == null ) {
				value = 0;
			}
			
			if( value * 1.0f >= avgWeight ) {
				list.add(key);
			}
		}
		
		return list;
	}
	
	/**
	 * Runs under the usage-record lock so that prediction, counting and saving do not interleave
	 * between threads. It is called before the current bundle is loaded, so the last entry of
	 * mBundles is the previous bundle. Example: previous alias "A", current alias "B", stored
	 * count 2 gives mBundleRecorderMap["A"]["B"] = 3.
	 */
	public void doSmartLoad(String bundleName) {
		synchronized( mBundleRecorderMap ) {
			BaseBundle bundle = ((MCloudRunTime)mContext).getBundleDataManager().getBundleByPackageName(bundleName);
			
			String curBundleServiceName = "";
			String preBundleServiceName = "";
			
			// Only the first service alias identifies a bundle in the usage record; a bundle
			// without aliases counts as "Root".
			if( bundle != null && bundle.getServicesAlias() != null && bundle.getServicesAlias().length > 0 ) {
				curBundleServiceName = bundle.getServicesAlias()[0];
			} else {
				curBundleServiceName = "Root";
			}
			
			// With nothing loaded yet, the transition is recorded as starting from "Root".
			if( mBundles.size() == 0 ) {
				preBundleServiceName = "Root";
			} else {
				String preBundleName = mBundles.keySet().toArray(new String[0])[mBundles.size() - 1];
				bundle = ((MCloudRunTime)mContext).getBundleDataManager().getBundleByPackageName(preBundleName);
				if( bundle != null && bundle.getServicesAlias() != null && bundle.getServicesAlias().length > 0 ) {
					preBundleServiceName = bundle.getServicesAlias()[0];
				} else {
					// When the previous bundle has no alias, the method returns before any preload
					// or count update.
					return;
				}
			}
			
			Map<String, Integer> subBundleMap = mBundleRecorderMap.get(curBundleServiceName);
			List<String> list = findMaxUsedBundle( subBundleMap );
			// Preloading happens only when smart loading is switched on, but counting below runs
			// either way.
			if( PluginUtils.isSmartLoad() ) {
				for (final String serviceName : list) {
					MBusAccess.getInstance().preLoadBundle(serviceName);
				}
			}
			
			// Transitions into "Root" are never counted, so unknown bundles do not enter the
			// record.
			if( !curBundleServiceName.equals("Root") ) {
				subBundleMap = mBundleRecorderMap.get(preBundleServiceName);
				Integer count = null;
				if( subBundleMap == null ) {
					subBundleMap = new HashMap<String, Integer>();
					count = 0;
				} else {
					count = subBundleMap.get(curBundleServiceName);
					if( count == null ) {
						count = 0;
					}
				}
				subBundleMap.put(curBundleServiceName, ++count);
				mBundleRecorderMap.put(preBundleServiceName, subBundleMap);
				
				// Writes the whole map after every counted transition.
				saveBundleRecorderMapToFile();
			}
		}
	}
	
	/**
	 * Restores the usage record with Java serialization. A missing file leaves the map as it is.
	 * An empty record or a read failure also keeps the current contents, and a failure is only
	 * logged.
	 */
	public void initBundleRecorderMap(){
		// 读取文件中的Map数据，并赋值给mBundleRecorderMap
		File file = new File(SMART_LOAD_FOLDER, "smart_load.info");
		if (!file.isFile()) {
			return;
		}
		ObjectInputStream is = null;
		try {
			is = new ObjectInputStream(new FileInputStream(file));
			Map<String, Map<String, Integer>> tempBundleUseRecord = (Map<String, Map<String, Integer>>) is.readObject();
			if( tempBundleUseRecord != null && !tempBundleUseRecord.isEmpty() ) {
				mBundleRecorderMap.clear();
				mBundleRecorderMap.putAll( tempBundleUseRecord );
			}
		} catch (Exception e) {
			LogTools.getInstance().e(TAG, "initBundleRecorderMap have an exception:", e);
		} finally {
			IOUtils.closeSilently( is );
		}
	}
	
	/**
	 * Overwrites smart_load.info with the whole record. doSmartLoad calls it while holding the
	 * record's lock. An IOException is only logged, and the stream is closed in every case.
	 */
	public void saveBundleRecorderMapToFile() {
		File file = new File(SMART_LOAD_FOLDER, "smart_load.info");
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(mBundleRecorderMap);
		} catch (IOException e) {
			LogTools.getInstance().e(TAG, "saveBundleRecorderMapToFile have an exception:", e);
		}finally{
			IOUtils.closeSilently(oos);
		}
		
	}
	
	public String startBundle(String bundlePath, String bundleNativePath) {
		// Loads with smart-load bookkeeping enabled.
		return startBundle(bundlePath, bundleNativePath, false);
	}
	
	/**
	 * Returns the package name on success, "" when a load attempt failed, and null when
	 * BundleHelper cannot read the archive's PackageInfo. Passing isSmartLoad as true skips
	 * doSmartLoad, so this call neither updates the usage record nor starts further preloads.
	 */
	public String startBundle(String bundlePath, String bundleNativePath, boolean isSmartLoad) {
		PackageInfo packageInfo = ((MCloudRunTime)mContext).getBundleHelper().getPackageInfo(bundlePath);
		if (null == packageInfo)
			return null;
		
		if( !isSmartLoad ) {
			doSmartLoad( packageInfo.packageName );
		}
		
		// 是独立进程插件,进而检查是否以及单独分配一个独立进程
		boolean isIndependentProcessPlugin = isIndependentProcessPlugin( packageInfo.packageName );
		// Stays null for plugins in the shared process, and also when findProcessContainer finds
		// no free process. Either way the plugin is loaded here.
		ComponentName serviceComponentName = null;
		if( isIndependentProcessPlugin ) {
			serviceComponentName = findProcessContainer( packageInfo.packageName );
		}
		if( serviceComponentName == null ) {
			// 不是独立进程插件或者是独立进程插件但未被分配到进程，那么在主进程中load
			BundleInfo bundleInfo = loadBundle( packageInfo.packageName, bundlePath, bundleNativePath );
			
			// In independent-process mode this blocks in 20 ms sleeps until the connection
			// callback sets mIMainService. The loop has no time limit.
			if( PluginUtils.isPluginIndependentProcessMode() ) {
				bindMainService();
				while( mIMainService == null ) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// A local load that succeeded is returned directly. Otherwise the main service is
				// asked to load the bundle from the same path, package and native path extras.
				if(bundleInfo != null){
					return bundleInfo.packageName;
				}
				
				Intent intent = new Intent();
				intent.putExtra("extra_bundle_path", bundlePath);
				intent.putExtra("extra_package", packageInfo.packageName);
				intent.putExtra("extra_bundle_native_path", bundleNativePath);
			try {
				boolean ret = mIMainService.executeIntent( intent );
				return ret==true?packageInfo.packageName:"";
			} catch (RemoteException e) {
			}
			}
			// Also reached after a RemoteException from executeIntent, which is swallowed, so a
			// failed remote load returns "".
			return bundleInfo != null?bundleInfo.packageName : "";
		}
		// 独立进程插件，并且被分配到独立进程，当前策略为开启一个Service，然后在针对该Service通过跨进程调用加载该插件
		Intent intent = new Intent();
		// The intent both starts the process container service and carries everything the remote
		// side needs to load the plugin, including the router intent.
		intent.putExtra("extra_bundle_path", bundlePath);
		intent.putExtra("extra_package", packageInfo.packageName);
		intent.putExtra("extra_bundle_native_path", bundleNativePath);
		intent.putExtra("extra_router_intent", mRouterIntent);
		intent.setComponent(serviceComponentName);
		boolean boundResult = true;
		
		// 如果当前已绑定过该插件的Service，那么不再重新绑定
		if (mPluginServiceMap.get(packageInfo.packageName) == null) {
			// The connection records the plugin's IPluginService proxy by package when connected
			// and drops it on disconnect. It is kept in mPluginServiceConnMap so
			// stopBundleInternal can unbind it.
			ServiceConnection conn = new ServiceConnection() {
				public void onServiceConnected(ComponentName className, IBinder service) {
					IPluginService pluginService = IPluginService.Stub.asInterface(service);
					mPluginServiceMap.put(packageInfo.packageName, pluginService);
				}

				public void onServiceDisconnected(ComponentName name) {
					Log.d("PluginContainerService", "onServiceDisconnected PluginContainerProcess");
					mPluginServiceMap.remove(packageInfo.packageName);
				}
			};

			mPluginServiceConnMap.put(packageInfo.packageName, conn);
			boundResult = mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		}

		// Waits until the asynchronous connection delivers the proxy. When binding failed the loop
		// is skipped, the proxy stays null, and the call on it below throws, which the catch turns
		// into "".
		while( (boundResult == true) && (mPluginServiceMap.get(packageInfo.packageName) == null) ) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} 
		
		IPluginService pluginService = mPluginServiceMap.get(packageInfo.packageName);
		try {
			// The remote process first binds its own main service, this thread waits until that
			// binding exists, and then the same intent is sent to load the bundle in that process.
			pluginService.bindMainService();
			while( pluginService.getMainService() == null ) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			pluginService.loadBundleInfo(intent);
		} catch (Exception e) {
			return "";
		}
		
		return boundResult==true?packageInfo.packageName:"";
	}
	
	/**
	 * When connected to the main service, stopping is delegated to it; otherwise it is done here
	 * and the bundle is removed from this manager.
	 */
	public void stopBundle( String bundleName ) {
		if( getMainService() != null ) {
			try {
				getMainService().stopBundle(bundleName);
			} catch (RemoteException e) {
				LogTools.getInstance().e(TAG, "stopBundle have a remote exception:", e);
			}
		} else {
			stopBundleInternal( bundleName, true );
		}
	}
	
	/**
	 * Acts only on independent-process plugins; for others nothing happens. Each service alias is
	 * disconnected from the bus before unbinding. The connection is removed from its map first, so
	 * a repeated call does not unbind twice.
	 */
	public void stopBundleInternal(String bundleName, boolean isRemoveBundle) {
		boolean isIndependentProcessPlugin = isIndependentProcessPlugin( bundleName );
		if( isIndependentProcessPlugin ) {
			BaseBundle bundle = ((MCloudRunTime)mContext.getApplicationContext()).getBundleDataManager().getBundleByPackageName( bundleName );
			String[] servicesAlias = bundle.getServicesAlias();
			if( servicesAlias != null ) {
                for (String alias : servicesAlias) {
                    MBusAccess.getInstance().disConnectBundle(alias);
                }
            }
			
			ServiceConnection connection = mPluginServiceConnMap.remove(bundleName);
			if( connection != null ) {
				mContext.unbindService(connection);
			}
			
			if( isRemoveBundle ) {
				ApkPluginManager.getInstance().removeBundle(bundleName);
			}
		}
	}
	
	/**
	 * Forgets the loaded bundle and its remote proxy. Its class loader and any receivers
	 * registered for it are not touched here.
	 */
	public void removeBundle(String bundleName) {
		mBundles.remove(bundleName);
		mPluginServiceMap.remove(bundleName);
	}
	
	public IMainService getMainService() {
		return mIMainService;
	}
	
	/**
	 * Every call makes a new binding with a new ServiceConnection that is not kept. The callback
	 * only sets and clears mIMainService, which other methods poll or test.
	 */
	public void bindMainService() {
		Intent i = new Intent();
		i.setClassName(mContext.getPackageName(), MainContainerProcess.class.getName());
		mContext.bindService(i, new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {
				mIMainService = IMainService.Stub.asInterface(service);
			}

			public void onServiceDisconnected(ComponentName name) {
				mIMainService = null;
			}
		}, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Returns the already loaded BundleInfo when there is one; otherwise parses, builds the class
	 * loader and resources, publishes the bundle and installs its providers and receivers.
	 * Exceptions and Errors are logged, not thrown, and the value returned is whatever bundleInfo
	 * held when the failure happened.
	 */
	public BundleInfo loadBundle(String packageName, String bundleFile, String bundleNativePath) {
		BundleInfo bundleInfo = null;

		File apkFile = new File(bundleFile);
		if (!apkFile.isFile()) {
			LogTools.getInstance().e(TAG, "bundle file not exists: " + apkFile);
			return null;
		}
		
		try {
			boolean isBundleLoaded = false;
			
			// Only the first caller marks the package. Later callers for the same package poll
			// every 100 ms until the finally block clears the mark, then pick up the entry from
			// mBundles.
			synchronized (this) {
				isBundleLoaded = mSynchronizedBundleSet.contains(packageName);
				if( !isBundleLoaded ) {
					mSynchronizedBundleSet.add(packageName);
				}
			}
			while (isBundleLoaded) {
				Thread.sleep(100);
				isBundleLoaded = mSynchronizedBundleSet.contains(packageName);
			}

			bundleInfo = mBundles.get(packageName);
			if (null != bundleInfo)
				return bundleInfo;

			bundleInfo = new BundleInfo();
			boolean ret = buildPackageAndResolverInfo(bundleInfo, bundleFile);
			if(!ret){
				return null;
			}

			DexClassLoader dexClassLoader = loadClassLoader(apkFile,
					bundleNativePath, bundleInfo.packageInfo.packageName);

			// 记录该插件已被加载
			SharedPreferences sharedPref = mContext.getSharedPreferences("mcloud_share_smart_load_preferences", Context.MODE_PRIVATE);
			// commit writes synchronously, so the loaded flag is on disk before the load goes on.
			sharedPref.edit().putBoolean(bundleInfo.packageInfo.packageName, true).commit();
			
			// Each plugin gets its own AssetManager and Resources. The stored app language is
			// applied before the bundle is published, so its resources already use the chosen
			// locale.
			AssetManager assetManager = loadAssetManager();
			Resources resources = loadResources(apkFile, assetManager);
			updatePluginLanguage(resources);
			bundleInfo = buildBundleInfo(bundleInfo,apkFile, bundleInfo.packageInfo, dexClassLoader, resources,
					assetManager, bundleFile);
			// The bundle becomes visible to lookups here, before its providers and receivers are
			// installed.
			mBundles.put(bundleInfo.packageInfo.packageName, bundleInfo);
			
			/**
			 * install providers组件
			 */
			installProviders(bundleInfo);
			
			/**
			 * install receivers组件
			 */
			installReceivers(bundleInfo);

			// Announces the new plugin with a package: URI built from its package name.
			mContext.sendBroadcast( new Intent("com.alfred.mercury.ACTION_PACKAGE_ADDED",
					Uri.fromParts("package", bundleInfo.packageInfo.packageName, null)) );
			
			LogTools.getInstance().v(TAG,
					"Bundle " + bundleFile +
							"<" + bundleInfo.packageInfo.packageName + "," +
							bundleInfo.packageInfo.versionName + "," +
							bundleInfo.packageInfo.versionCode + ">" +
							" was loaded successfully.");
		} catch (final Exception e) {
			LogTools.getInstance().e(TAG, "Failed to load apk", e);
		} catch (final Error e) {
			LogTools.getInstance().e(TAG, "Failed to load apk", e);
		} finally {
            // Clears the loading mark even on failure, releasing callers waiting in the polling
            // loop above.
            mSynchronizedBundleSet.remove(packageName);
		}

		return bundleInfo;
	}

	/**
	 * Builds the plugin's class loader with the system class loader as parent, so host classes are
	 * found only through the fallback in loadClass. A plain DexClassLoader using the host's lib
	 * directory is chosen when the native path is empty, missing or holds no files; a
	 * PluginClassLoader given the plugin's native path and the router intent is chosen otherwise.
	 */
	private DexClassLoader loadClassLoader(File apkFile, String bundleNativePath, final String packageName) {
		DexClassLoader dexClassLoader = null;
		
		boolean hasSoNativeLib = false;
		try {
			// new File("") is not a directory, so listFiles returns null and an empty path counts
			// as having no native libraries.
			bundleNativePath = TextUtils.isEmpty(bundleNativePath) ? "" : bundleNativePath;
			File file = new File(bundleNativePath);
			File[] files = file.listFiles();
			hasSoNativeLib = files != null && files.length > 0;
		} catch (Exception e) {
		}
		
		if( !hasSoNativeLib ) {
			dexClassLoader = new DexClassLoader(apkFile.getAbsolutePath(),
					DEX_FILE_FOLDER.getAbsolutePath(),
					mContext.getApplicationInfo().dataDir + "/lib", ClassLoader.getSystemClassLoader()) {
				/**
				 * 这里是第一个重写的函数，目的是重写的默认的loadclass，这会使所有的类找不到都会在app的classloader里面找
				 */
				public Class<?> loadClass(String className) throws ClassNotFoundException {
					return loadClass(className, false);
				}

				@Override
				public Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
					// Classes under the bus access package always come from the loader that loaded
					// this manager, so host and plugin share one copy of those types.
					if (className != null && className.startsWith("com.huawei.hae.mcloud.rt.mbus.access")) {
						return this.getClass().getClassLoader().loadClass(className);
					}

					Class<?> clazz = null;
					try {
						// ClassNotFoundException from the plugin's own lookup is swallowed so the
						// host loader is tried next. If that also fails, its exception reaches the
						// caller.
						clazz = super.loadClass(className, resolve);
					} catch (Exception e) {
					}
					if (clazz == null) {
						clazz = this.getClass().getClassLoader().loadClass(className);
					}
					return clazz;
				}
			};
		} else {
			// Same lookup rules as the branch above, on a loader that also knows the plugin's
			// native library directory.
			dexClassLoader = new PluginClassLoader( mContext, packageName, apkFile.getAbsolutePath(),
					DEX_FILE_FOLDER.getAbsolutePath(), ClassLoader.getSystemClassLoader()) {
				/**
				 * 这里是第一个重写的函数，目的是重写的默认的loadclass，这会使所有的类找不到都会在app的classloader里面找
				 */
				public Class<?> loadClass(String className) throws ClassNotFoundException {
					return loadClass(className, false);
				}

				@Override
				public Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
					if (className != null && className.startsWith("com.huawei.hae.mcloud.rt.mbus.access")) {
						return this.getClass().getClassLoader().loadClass(className);
					}

					Class<?> clazz = null;
					try {
						clazz = super.loadClass(className, resolve);
					} catch (Exception e) {
					}
					if (clazz == null) {
						clazz = this.getClass().getClassLoader().loadClass(className);
					}
					return clazz;
				}
			};
			((PluginClassLoader) dexClassLoader).addLibPath(bundleNativePath);
            ((PluginClassLoader)dexClassLoader).setRouterIntent(mRouterIntent);
		}

		return dexClassLoader;
	}

    /**
     * AssetManager's constructor is hidden, so the instance is made by reflection. Returns null on
     * failure, which makes loadResources fail and return null as well.
     */
    private AssetManager loadAssetManager() {
        AssetManager assetManager = null;
		try {
			assetManager = (AssetManager) ReflectUtils.newInstance(AssetManager.class);
		} catch (Exception e) {
			LogTools.getInstance().e(TAG, "loadAssetManager have an exception:", e);
		}
        return assetManager;
    }

	/**
	 * Adds the plugin APK to the asset manager through the hidden addAssetPath. Resources are
	 * built with the host's display metrics and configuration, so the plugin starts with the
	 * host's screen and locale settings. Any failure is logged and yields null.
	 */
	private Resources loadResources(File apkFile, AssetManager assetManager) {
		Resources resources = null;
		try {
			Method addAssetPath = ReflectUtils.getPrivateMethod( AssetManager.class, "addAssetPath",
					new Class[] {String.class});

			addAssetPath.setAccessible(true);
			addAssetPath.invoke(assetManager, apkFile.getAbsolutePath());

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				/** android 7.0
				 * WebView从Android L开始作为系统应用而独立存在,Webkit相关的classloader切换为WebView apk的classloader
				 */
				String webViewAPKPath = getWebViewAPKPath();
				// Logged at error level even on success.
				LogTools.getInstance().e(TAG, "webViewAPKPath:" + webViewAPKPath);
				if (webViewAPKPath == null){
					LogTools.getInstance().e(TAG, "WebViewApk path is null");
				}else {
					try {
						Method addAssetPathAsSharedLibrary = ReflectUtils.getPrivateMethod(AssetManager.class,
								"addAssetPathAsSharedLibrary", new Class[]{String.class});

						addAssetPathAsSharedLibrary.setAccessible(true);
						addAssetPathAsSharedLibrary.invoke(assetManager, webViewAPKPath);

					} catch (Exception e) {
						//如果addAssetPathAsSharedLibrary方法不可用，就使用addAssetPath方法，为了系统兼容
						addAssetPath.invoke(assetManager, webViewAPKPath);
						LogTools.getInstance().e(TAG, String.valueOf(e.getMessage()));
					}
				}
			}

		    Resources hostResources = mContext.getResources();
		    resources = new Resources(assetManager,
		    		hostResources.getDisplayMetrics(), hostResources.getConfiguration());
		} catch (Exception e) {
			LogTools.getInstance().e(TAG, "loadResources have an exception:", e);
		}
		
		return resources;
	}
	
	/**
	 * Applies the language stored by the host when it differs, ignoring case, from the resources'
	 * current locale. The stored value is split on underscores into language, country and variant.
	 * Example: "en_GB" against a current "en_US" gives Locale("en", "GB", ""). An empty or missing
	 * stored value changes nothing.
	 */
	private void updatePluginLanguage( Resources resources ) {
    	SharedPreferences sp = mContext.getSharedPreferences("native_language_file", Context.MODE_PRIVATE);
        String currentLanguage = sp.getString("current_language", "");
        if (!TextUtils.isEmpty(currentLanguage)) {
        	String locale = resources.getConfiguration().locale.toString();
            if (!currentLanguage.equalsIgnoreCase(locale)) {
                String[] split = currentLanguage.split("_");
                if (split != null && split.length > 0) {
                    String lan = split[0];
                    String country = split.length >= 2? split[1] : "";
                    String variant = split.length >= 3? split[2] : "";
                    Plugin.updateResource(resources, new Locale(lan, country, variant));
                }
            }
        }
    }

	/**
	 * Copies the loaded code, resources and package identity into bundleInfo and returns the same
	 * object. bundleName receives the archive path string.
	 */
	private BundleInfo buildBundleInfo(BundleInfo bundleInfo,File apkFile, PackageInfo info, DexClassLoader dexClassLoader,
			Resources resources, AssetManager assetManager, String bundleFile) {
		bundleInfo.bundleFile = apkFile;
		bundleInfo.resources = resources;
		bundleInfo.dexClassLoader = dexClassLoader;
		bundleInfo.assetManager = assetManager;
		bundleInfo.packageName = info.packageName;
		bundleInfo.versionCode =  info.versionCode;
		bundleInfo.versionName = info.versionName;
		bundleInfo.bundleName  = bundleFile;
		return bundleInfo;
	}
	
	/**
	 * Android 7.0的WebView apk路径
	 */
	private String getWebViewAPKPath(){
		// Calls hidden WebViewFactory methods to prepare the WebView provider and read its loaded
		// package. It then opens a package context on that package to get the APK path. Returns
		// null when any step fails or no package is loaded.
		String sourceDir = null;
		try {
			Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
			Method prepareMethod = ReflectUtils.getPrivateMethod( factoryClass, "getWebViewContextAndSetProvider", new Class[0]);

			prepareMethod.setAccessible(true);
			prepareMethod.invoke(null);
			Method getLoadedPackageInfoMethod = ReflectUtils.getPrivateMethod( factoryClass, "getLoadedPackageInfo",
					new Class[0]);

			PackageInfo packageInfo = (PackageInfo)getLoadedPackageInfoMethod.invoke(null);
			if( packageInfo != null && packageInfo.applicationInfo != null ) {
				Context webViewContext = mContext.createPackageContext( packageInfo.packageName,
						Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);

				sourceDir = webViewContext.getApplicationInfo().sourceDir;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogTools.getInstance().e(TAG, String.valueOf(e.getMessage()));
		}
		return sourceDir;
	}

	
	/**
	 * Reads the whole file into memory in 4 KB chunks. IOException from opening or reading reaches
	 * the caller, while close errors are ignored. Closing a ByteArrayOutputStream has no effect,
	 * so toByteArray after the finally block still returns the data.
	 */
	public byte[] readFile(File file) throws IOException {
		InputStream ios = null;
		ByteArrayOutputStream ous = null;
		try {
			byte[] buffer = new byte[4096];
			ous = new ByteArrayOutputStream();
			ios = new FileInputStream(file);
			int read = 0;
			while ((read = ios.read(buffer)) != -1) {
				ous.write(buffer, 0, read);
			}
		} finally {
			try {
				if (ous != null)
					ous.close();
			} catch (IOException e) {
			}

			try {
				if (ios != null)
					ios.close();
			} catch (IOException e) {
			}
		}
		return ous.toByteArray();
	}
	
	/**
	 * Result used when the intent was not rewritten: a null ComponentName for start, false for
	 * bind and stop.
	 */
	private Object getReturnValue( int type ) {
		switch(type) {
		case START_SERVICE:
			return null;
		case BIND_SERVICE:
			return false;
		case STOP_SERVICE:
			return false;
		default:
			return false;
		}
	}
	
	/**
	 * Performs the real platform call with the rewritten intent; boolean results are boxed so all
	 * three calls share one return type.
	 */
	private Object getServiceResult( Context context, Intent intent, ServiceConnection conn, int flags, int type ) {
		switch(type) {
		case START_SERVICE:
			return context.startService(intent);
		case BIND_SERVICE:
			return context.bindService(intent, conn, flags);
		case STOP_SERVICE:
			return context.stopService(intent);
		default:
			return false;
		}
	}
	
	/**
	 * Intent does not override equals, so this tests whether getBundleServiceIntent handed back
	 * the same object, meaning no container was found.
	 */
	private Object handleServiceIntent( Context context, Intent serviceIntent, ServiceConnection conn, int flags, int type ) {
		Intent intent = getBundleServiceIntent(serviceIntent);
		if( intent.equals(serviceIntent) ) {
			return getReturnValue(type);
		}
		return getServiceResult(context, intent, conn, flags, type);
	}

	public ComponentName startPluginService(Context context, Intent service) {
		// The cast matches START_SERVICE, whose result is a ComponentName or null.
		return (ComponentName) handleServiceIntent(context, service, null, 0, START_SERVICE);
	}

	public boolean stopPluginService(Context context, Intent service) {
		return (Boolean)handleServiceIntent( context, service, null, 0, STOP_SERVICE );
	}

	public boolean bindPluginService(Context context, Intent service, ServiceConnection conn, int flags) {
		return (Boolean)handleServiceIntent( context, service, conn, flags, BIND_SERVICE );
	}
	
	/**
	 * A null context unbinds through the application's base context.
	 */
	public void unbindPluginService(Context context, ServiceConnection conn) {
		if( context == null ) {
			mContext.getBaseContext().unbindService(conn);
		} else {
			context.unbindService(conn);
		}
	}
	
	/**
	 * With a main service connected, the proxy comes from the process's application when it is one
	 * of the two container application types. Errors raised by the first type check are swallowed
	 * and the second type is tried. Without a main service the proxy is looked up by package,
	 * which gives null for any key that was never bound.
	 */
	public IPluginService getPluginService( String pluginName ) {
		if (mIMainService != null) {
			Context applicationContext = mContext.getApplicationContext();
			try {
			if (applicationContext instanceof PluginContainerMPApplication) {
				return ((PluginContainerMPApplication)mContext.getApplicationContext()).getIPluginService();
			}
			} catch (Exception e) {
				
			} catch (java.lang.Error error) {
				
			}
			
			if (applicationContext instanceof PluginContainerApplication) {
				return ((PluginContainerApplication)mContext.getApplicationContext()).getIPluginService();
			}
			
			return null;
		}
		
		return mPluginServiceMap.get(pluginName);
	}
	
	/**
	 * Returns the process container service component for a package, assigning a process index on
	 * first call. Example: index 3 gives the nested class name ending in
	 * $Process3$ProcessContainer.
	 */
	public ComponentName findProcessContainer( String packageName ) {
		synchronized (mIndependentProcessMap) {
			// An externally registered pair takes priority: its index is taken out of the free
			// queue and recorded for the package.
			Pair<Integer, ComponentName> pair = mExternalIndependentPluginActivityContainerMap.get(packageName);
			if( pair != null ) {
				mProcessContainerQueue.remove(pair.first);
				mIndependentProcessMap.put(packageName, pair.first);
				String targetClass = BundleContainers.class.getName() + "$Process" + pair.first + "$ProcessContainer";
				return new ComponentName(mContext.getPackageName(), targetClass);
			}
			
			Integer processIndex = mIndependentProcessMap.get( packageName );
			String targetClass = "";
			if( processIndex == null ) {
				// When the free queue is empty, every index whose process "<host package>:pN" is
				// not running is put back. Indices in the ignore list are polled and dropped.
				// Example: with ":p2" no longer running, 2 is re-added and the package gets
				// $Process2$ProcessContainer.
				processIndex = mProcessContainerQueue.poll();
				if( processIndex == null ){
					ActivityManager am = (ActivityManager) mContext
							.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningAppProcessInfo> procInfos = am
							.getRunningAppProcesses();

					List<String> runningProcessNameList = new ArrayList<String>();
					if (procInfos != null) {
						for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
							runningProcessNameList.add(procInfo.processName);
						}
					}

					for ( int i = 1; i <= BundleContainers.sProcessContainerCount; i++) {
						// 进程容器ProcessN运行在进程"<包名>:pN"中
						if (!runningProcessNameList.contains(mContext.getPackageName() + ":p" + i)) {
							mProcessContainerQueue.add(i);
						}
					}

					processIndex = mProcessContainerQueue.poll();
					while(mProcessContainerIgnoreList.contains(processIndex)) {
						processIndex = mProcessContainerQueue.poll();
					}
					// Null when every process is still running or ignored; startBundle then loads
					// the plugin in the current process.
					if( processIndex == null ) {
						return null;
					}
				}

				targetClass = BundleContainers.class.getName() + "$Process" + processIndex + "$ProcessContainer";
				mIndependentProcessMap.put(packageName, processIndex);
			} else {
				targetClass = BundleContainers.class.getName() + "$Process" + processIndex + "$ProcessContainer";
			}
			
			return new ComponentName(mContext.getPackageName(), targetClass);
		}
	}
	
	/**
	 * Releases a package's process index under the same lock as findProcessContainer. The contains
	 * check keeps the index from being queued twice, and the process's standard activity and
	 * service pools are refilled to full. Mappings of the package's activities and services are
	 * then dropped without returning indices. Its receivers are removed from the shared container
	 * receiver.
	 */
	public void recycleProcessContainer( String packageName ) {
		synchronized (mIndependentProcessMap) {
			Integer processTag = mIndependentProcessMap.remove( packageName );
			if( processTag == null ) {
				return;
			}
			
			// 将独立进程插件用到的进程容器标志归还到队列
			if (!mProcessContainerQueue.contains(processTag)) {
				mProcessContainerQueue.add(processTag);
			}

			BlockingQueue<Integer> processContainerQueue = new ArrayBlockingQueue<Integer>(50);
			for (int j = 1; j <= 50; j++) {
				processContainerQueue.add( j );
			}
			mProcessActivityContainerMap.put(processTag, processContainerQueue);
			
			processContainerQueue = new ArrayBlockingQueue<Integer>(20);
			for (int j = 1; j <= 20; j++) {
				processContainerQueue.add( j );
			}
			mProcessServiceContainerMap.put(processTag, processContainerQueue);
		}
		
		BaseBundle bundle = ((MCloudRunTime)mContext.getApplicationContext()).getBundleDataManager().getBundleByPackageName(packageName);
		if( bundle == null ) {
			return;
		}
		
		// Component names come from the archive on disk, since the bundle may not be loaded in
		// this process.
		PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo( bundle.getBundleLocalPath(),
				PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES);
		if( info == null ) {
			return;
		}
		
		if (info.activities != null) {
			for (int i = 0; i < info.activities.length; i++) {
				ComponentName pluginCN = new ComponentName(packageName, info.activities[i].name);
				
				// 清除activityContainer
				mActivityContainerMap.remove(pluginCN);
			}
		}
		
		if( info.services != null ) {
			for (int i = 0; i < info.services.length; i++) {
				ComponentName pluginCN = new ComponentName(packageName, info.services[i].name);
				
				// 清除ServiceContainerMap
				mServiceContainerMap.remove(pluginCN);
			}
		}
		
		if( info.receivers != null ) {
			for (int i = 0; i < info.receivers.length; i++) {
				ComponentName receiverComponentName = new ComponentName(packageName, info.receivers[i].name);
				mBroadcastReceiverComponentNameSet.remove(receiverComponentName);
				
				if( mPluginContainerBroadcastReceiver != null ) {
					mPluginContainerBroadcastReceiver.removeReceiver(packageName, info.receivers[i].name);
				}
			}
		}
	}
	
	/**
	 * True when the package's activities use a container that is not taken from a pool: a
	 * registered external independent container, the global ChildActivity container, or a
	 * per-package external container. getBundleActivityIntent then adds no launch-mode flags.
	 */
	private boolean isFixedContainer(String packageName) {
		boolean isIndependentProcess = mIndependentProcessSet.contains(packageName);
		if(isIndependentProcess) {
			Pair<Integer, ComponentName> pair = mExternalIndependentPluginActivityContainerMap.get(packageName);
			return pair != null;
		} else {
            return mContainerActivityComponentName != null || mExternalPluginActivityContainerMap.get(packageName) != null;
        }
	}
	
	/**
	 * Returns the container for a plugin activity, reusing an earlier assignment. Independent
	 * plugins need a process index from findProcessContainer, else null. Example: process 2 with
	 * next free index 7 gives $Process2$ActivityContainer7. Only pool results are recorded, so
	 * only those are later recycled.
	 */
	public ComponentName findActivityContainer(String packageName, String className, int launchMode) {
		synchronized (mActivityContainerMap) {
			ComponentName packageLabelComponentName = new ComponentName(packageName, className);
			
			ComponentName activityContainerComponentName = mActivityContainerMap.get(packageLabelComponentName);
			if( activityContainerComponentName != null ) {
				return activityContainerComponentName;
			}
			
			boolean isIndependentProcess = mIndependentProcessSet.contains(packageName);
			
			if( isIndependentProcess ) {
				Pair<Integer, ComponentName> pair = mExternalIndependentPluginActivityContainerMap.get(packageName);
				if( pair != null ) {
					return pair.second;
				}
				
				Integer processIndex = mIndependentProcessMap.get( packageName );
				if( processIndex == null ) {
					return null;
				}
				
				String targetClass = "";
				
				if( launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE ) {
					BlockingQueue<Integer> containerQueue = mProcessActivitySGContainerMap.get(processIndex);
					Integer index  = containerQueue.poll();
					// An empty pool falls back to index 1, so several activities can then share
					// container 1.
					if (index == null) {
						LogTools.getInstance().e(TAG, "Independent process SingleInstance ActivityContainers not enough, use default one!");
						index = 1;
					}
					
					targetClass = BundleContainers.class.getName() + "$Process" + processIndex + "$ActivityContainerSG" + index;
				} else {
					BlockingQueue<Integer> containerQueue = mProcessActivityContainerMap.get(processIndex);
					Integer index  = containerQueue.poll();
					if (index == null) {
						LogTools.getInstance().e(TAG, "Independent process ActivityContainers not enough, use default one!");
						index = 1;
					}
					
					targetClass = BundleContainers.class.getName() + "$Process" + processIndex + "$ActivityContainer" + index;
				}
				
				ComponentName componentName = new ComponentName(mContext.getPackageName(), targetClass);
				mActivityContainerMap.put(packageLabelComponentName, componentName);
				return componentName;
			}
			
			// The global ChildActivity container, when set, is used for every shared-process
			// plugin activity.
			if( mContainerActivityComponentName != null ) {
				return mContainerActivityComponentName;
			}
			
			// 优先检查外部特定的插件ContainerActivity
			activityContainerComponentName = mExternalPluginActivityContainerMap.get(packageName);
			if( activityContainerComponentName != null ) {
				return activityContainerComponentName;
			}
			
			// Externally registered per-component containers come after the per-package one.
			activityContainerComponentName = mExternalActivityContainerMap.get( packageLabelComponentName );
			if( activityContainerComponentName != null ) {
				return activityContainerComponentName;
			}
			
			String targetClass = "";
			if( launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE ) {
				Integer poll = mActivitySGContainerQueue.poll();
				if (poll == null) {
					LogTools.getInstance().e(TAG, "SingleInstance ActivityContainers not enough, use default one!");
					poll = 1;
				}

				targetClass = BundleContainers.ActivityContainer.class.getName() + "$ActivityContainerSG" + poll;
			} else {
				Integer poll = mActivityContainerQueue.poll();
				if (poll == null) {
					LogTools.getInstance().e(TAG, "ActivityContainers not enough, use default one!");
					poll = 1;
				}

				targetClass = BundleContainers.ActivityContainer.class.getName() + "$ActivityContainer" + poll;
			}
			
			ComponentName componentName = new ComponentName(mContext.getPackageName(), targetClass);
			mActivityContainerMap.put(packageLabelComponentName, componentName);
			return componentName;
		}
	}
	
	/**
	 * Returns a pool container to its queue by parsing the index out of the class name. Nested
	 * names split on '$' into three parts, such as [BundleContainers, Process2,
	 * ActivityContainerSG3] or [BundleContainers, ActivityContainer, ActivityContainer5].
	 * isIndependentProcess must match the branch findActivityContainer took, since it selects the
	 * target pool.
	 */
	public void recycleActivityContainer(String packageName, String className, boolean isIndependentProcess) {
		synchronized (mActivityContainerMap) {
			ComponentName packageLabelComponentName = new ComponentName(packageName, className);
			
			ComponentName activityContainerComponentName = mActivityContainerMap.get(packageLabelComponentName);
			if( activityContainerComponentName != null ) {
				String containerClassName = activityContainerComponentName.getClassName();
				if( containerClassName.startsWith( BundleContainers.class.getName() ) ) {
					String[] nameParts = containerClassName.split("\\$");
					
					if (nameParts == null || nameParts.length != 3) {
						return;
					}
					
					// 容器序号为名称末尾的数字
					String activityContainerName = nameParts[2];
					// Stripping non-digits gives "3" for "ActivityContainerSG3", since the SG part
					// holds no digits. The fallback reads only the last character.
					int activityContainerIndex;
					Integer intValue;
					try {
						activityContainerIndex = Integer
								.valueOf(activityContainerName.replaceAll("\\D", ""));
						intValue = activityContainerIndex;
					} catch (Exception e) {
						activityContainerIndex = Integer
								.valueOf(activityContainerName.substring(
										activityContainerName.length() - 1,
										activityContainerName.length()));
						intValue = activityContainerIndex;
					}
					
					// SingleInstance容器(ActivityContainerSGn)归还到SG队列
					boolean isSG = activityContainerName.startsWith("ActivityContainerSG");
					// "Process2".substring(7) gives 2. The SG flag chooses between the
					// singleInstance and standard pool of that process.
					if( isIndependentProcess ) {
						String processName = nameParts[1];
						int processIndex = Integer.valueOf(processName
								.substring(
										"Process".length(), processName.length()));
						Map<Integer, BlockingQueue<Integer>> containerMap = isSG ? mProcessActivitySGContainerMap : mProcessActivityContainerMap;
						BlockingQueue<Integer> containerQueue = containerMap.get( processIndex );
						if( !containerQueue.contains(intValue) ) {
							containerQueue.add(intValue);
						}
						containerMap.put(processIndex, containerQueue);
					} else {
						BlockingQueue<Integer> containerQueue = isSG ? mActivitySGContainerQueue : mActivityContainerQueue;
						// The contains check keeps an index that was handed out several times by
						// the index-1 fallback from being queued twice.
						if( !containerQueue.contains(intValue) ) {
							containerQueue.add(intValue);
						}
					}
					
					mActivityContainerMap.remove(packageLabelComponentName);
				}
			}
		}
	}
	
	/**
	 * 为插件查找Service容器
	 * 
	 * @param packageName 插件包名
	 * @param className 插件Service类
	 * @return
	 */
	public ComponentName findServiceContainer(String packageName, String className) {
		// Reuses an earlier assignment, then for independent plugins takes from the pool of the
		// process already assigned to the package (null if none was assigned). For other plugins
		// it tries the external per-component map and then the host pool. Example: host index 4
		// gives the ServiceContainer class name plus $ServiceContainer4. An empty pool falls back
		// to index 1.
		synchronized (mServiceContainerMap) {
			ComponentName packageLabelComponentName = new ComponentName(packageName, className);
			ComponentName serviceComponentName = mServiceContainerMap.get(packageLabelComponentName);
			if( serviceComponentName != null ) {
				return serviceComponentName;
			}
			
			boolean isIndependentProcess = mIndependentProcessSet.contains(packageName);
			if( isIndependentProcess ) {
				Integer processIndex = mIndependentProcessMap.get( packageName );
				if( processIndex == null ) {
					return null;
				}
				
				BlockingQueue<Integer> containerQueue = mProcessServiceContainerMap.get(processIndex);
				Integer index  = containerQueue.poll();
				
				if (index == null) {
					LogTools.getInstance().e(TAG, "Independent process ServiceContainers not enough, use default one!");
					index = 1;
				}
				
				String targetClass = BundleContainers.class.getName() + "$Process" + processIndex + "$ServiceContainer" + index;
				ComponentName componentName = new ComponentName(mContext.getPackageName(), targetClass);
				mServiceContainerMap.put(packageLabelComponentName, componentName);
				
				return componentName;
			}
			
			serviceComponentName = mExternalServiceContainerMap.get(packageLabelComponentName);
			if (serviceComponentName != null) {
				return serviceComponentName;
			}
			
			Integer poll = mServiceContainerQueue.poll();
			if (poll == null) {
				LogTools.getInstance().e(TAG, "ServiceContainers not enough, use default one!");
				poll = 1;
			}

			String targetClass = BundleContainers.ServiceContainer.class.getName() + "$ServiceContainer" + poll;
			ComponentName componentName = new ComponentName(mContext.getPackageName(), targetClass);
			mServiceContainerMap.put(packageLabelComponentName, componentName);
			return componentName;
		}
	}
	
	/**
	 * 回收Service容器
	 * 
	 * @param packageName
	 * @param className
	 */
	public void recycleServiceContainer(String packageName, String className, boolean isIndependentProcess) {
		// Both host and process service container names split on '$' into three parts.
		// "ServiceContainer4".substring(16) gives 4. The contains check keeps an index from being
		// queued twice, and the mapping is removed only after the index is returned.
		synchronized (mServiceContainerMap) {
			ComponentName packageLabelComponentName = new ComponentName(packageName, className);
			
			ComponentName serviceComponentName = mServiceContainerMap.get(packageLabelComponentName);
			if( serviceComponentName != null ) {
				String containerClassName = serviceComponentName.getClassName();
				if( containerClassName.startsWith( BundleContainers.class.getName() ) ) {
					String[] nameParts = containerClassName.split("\\$");
					
					if (nameParts == null || nameParts.length != 3) {
						return;
					}
					
					String serviceContainerName = nameParts[2];
					int serviceContainerIndex = Integer.valueOf(serviceContainerName
							.substring(
									"ServiceContainer".length(),
									serviceContainerName.length()));
					
					if( isIndependentProcess ) {
						String processName = nameParts[1];
						int processIndex = Integer.valueOf(processName
								.substring(
										"Process".length(), processName.length()));
						BlockingQueue<Integer> containerQueue = mProcessServiceContainerMap.get( processIndex );
						if( !containerQueue.contains(serviceContainerIndex) ) {
							containerQueue.add(serviceContainerIndex);
						}
						mProcessServiceContainerMap.put(processIndex, containerQueue);
					} else {
						if( !mServiceContainerQueue.contains(serviceContainerIndex) ) {
							mServiceContainerQueue.add(serviceContainerIndex);
						}
					}
					
					mServiceContainerMap.remove(packageLabelComponentName);
				}
			}
		}
	}
	
	public boolean isStartByPluginIntent( ComponentName comp, boolean isActivity ) {
		// True only when the package is loaded in this process and the class name matches a
		// declared activity or service exactly, as stored from the manifest.
		BundleInfo bundleInfo = mBundles.get(comp.getPackageName());
		if ( bundleInfo == null) {
			return false;
		}
		if( isActivity ) {
			ActivityInfo info = bundleInfo.mActivityInfo.get(comp.getClassName());
			if( info != null ) {
				return true;
			}
		} else {
			ServiceInfo info = bundleInfo.mServiceInfo.get(comp.getClassName());
			if( info != null ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 启动插件Activity
	 * 
	 * @param context
	 * @param intent
	 * @return
	 */
	public boolean startPluginActivity(Context context, Intent intent) {
		// A request code of -1 makes startActivityForResult behave as a plain start on the
		// platform.
		return startPluginActivityForResult( context, intent, -1 );
	}
	
	/**
	 * 启动插件Activity，具备回调功能
	 * 启动插件Activity，在回调时候，将相应的结果回调给使用方
	 * 
	 * @param context
	 * @param intent
	 * @param requestCode
	 * @return
	 */
	public boolean startPluginActivityForResult(Context context, Intent intent, int requestCode) {
		// False means the intent was not rewritten, because getBundleActivityIntent returned the
		// same object. Contexts that are not Activities need FLAG_ACTIVITY_NEW_TASK to start an
		// activity.
		Intent newIntent = getBundleActivityIntent(intent);
		if( newIntent.equals(intent) ) {
			return false;
		}

		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.startActivityForResult(newIntent, requestCode);
		} else {
			newIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			context.startActivity(newIntent);
		}

		return true;
	}
	
	public String getPluginFullPath( String packageName, String activityName ) {
		// Expands manifest shorthand: package "com.example" with ".Main" gives "com.example.Main".
		// Other names are returned unchanged.
		if (activityName.startsWith(".")) {
			activityName = packageName + activityName;
		}
		
		return activityName;
	}
	
	private Intent resolveIntent( Context context, Intent intent ) {
		// Plugins in independent processes are searched before the bundles loaded here.
		Intent resolveIntent = resolveIndependentProcessIntent( context, intent );
		if( resolveIntent == null ) {
			resolveIntent = resolveIntent( intent );
		}
		return resolveIntent;
	}
	
	/**
	 * 检索非独立进程插件的Activity/Service配置
	 * 
	 * @param intent
	 * @return
	 */
	public Intent resolveIntent( Intent intent ) {
		// Returns the first match, in load order, of the bundles loaded in this process, or null.
		Set<String> bundleSet = mBundles.keySet();
		for (String bundle : bundleSet) {
			BundleInfo info = mBundles.get(bundle);
			if( info == null ) {
				continue;
			}
			
			Intent resolveIntent = PluginUtils.resolveIntent(mContext, intent, info);
			if( resolveIntent != null ) {
				return resolveIntent;
			}
		}
		return null;
	}
	
	/**
	 * 检索非独立进程插件的Receiver配置
	 * 
	 * @param intent
	 * @return
	 */
	public ResolveInfo resolveReceiverIntent( Intent intent ) {
		// For an explicit component the package must already be in mBundles. The result's
		// activityInfo is null when that receiver is not declared. Implicit intents are matched
		// against each loaded bundle in load order.
		if( intent == null ) {
			return null;
		}
		
		ComponentName componentName = intent.getComponent();
		if (componentName != null) {
			String packageName = componentName.getPackageName();
			String receiverName = componentName.getClassName();

			BundleInfo bundleInfo = getBundleFromPackageName(packageName);
			ActivityInfo activityInfo = bundleInfo.mReceiverInfo.get(receiverName);

			ResolveInfo resolveInfo = new ResolveInfo();
			resolveInfo.activityInfo = activityInfo;

			return resolveInfo;
		}
		
		Set<String> bundleSet = mBundles.keySet();
		for (String bundle : bundleSet) {
			BundleInfo info = mBundles.get(bundle);
			if( info == null ) {
				continue;
			}
			
			ResolveInfo resolveInfo = PluginUtils.resolveReceiverIntent(mContext, intent, info);
			if( resolveInfo != null ) {
				return resolveInfo;
			}
		}
		return null;
	} 
	
	/**
	 * 检索非独立进程插件Activity配置
	 * 
	 * @param intent
	 * @return
	 */
	public ResolveInfo resolveActivityIntent( Intent intent ) {
		// Explicit intents are looked up directly in the named package, which must be loaded here.
		// Implicit ones go to the first loaded bundle whose filters match.
		if( intent == null ) {
			return null;
		}
		
		ComponentName componentName = intent.getComponent();
		if (componentName != null) {
			String packageName = componentName.getPackageName();
			String activityName = componentName.getClassName();

			BundleInfo bundleInfo = getBundleFromPackageName(packageName);
			ActivityInfo activityInfo = bundleInfo.mActivityInfo.get(activityName);

			ResolveInfo resolveInfo = new ResolveInfo();
			resolveInfo.activityInfo = activityInfo;

			return resolveInfo;
		}
		
		Set<String> bundleSet = mBundles.keySet();
		for (String bundle : bundleSet) {
			BundleInfo info = mBundles.get(bundle);
			if( info == null ) {
				continue;
			}
			
			ResolveInfo resolveInfo = PluginUtils.resolveActivityIntent(mContext, intent, info);
			if( resolveInfo != null ) {
				return resolveInfo;
			}
		}
		return null;
	}
	
	/**
	 * 检索非独立进程插件Service配置
	 * 
	 * @param intent
	 * @return
	 */
	public ResolveInfo resolveServiceIntent( Intent intent ) {
		// Same lookup order as resolveActivityIntent, against service infos and filters.
		if( intent == null ) {
			return null;
		}
		
		ComponentName componentName = intent.getComponent();
		if (componentName != null) {
			String packageName = componentName.getPackageName();
			String serviceName = componentName.getClassName();

			BundleInfo bundleInfo = getBundleFromPackageName(packageName);
			ServiceInfo serviceInfo = bundleInfo.mServiceInfo.get(serviceName);
			ResolveInfo resolveInfo = new ResolveInfo();
			resolveInfo.serviceInfo = serviceInfo;
			return resolveInfo;
		}
		
		Set<String> bundleSet = mBundles.keySet();
		for (String bundle : bundleSet) {
			BundleInfo info = mBundles.get(bundle);
			if( info == null ) {
				continue;
			}
			
			ResolveInfo resolveInfo = PluginUtils.resolveServiceIntent(mContext, intent, info);
			if( resolveInfo != null ) {
				return resolveInfo;
			}
		}
		return null;
	}
	
	/**
	 * 检索独立进程插件的Intent配置
	 * 
	 * @param context
	 * @param intent
	 * @return
	 */
	private Intent resolveIndependentProcessIntent( Context context, Intent intent ) {
		// Each remote proxy is asked in turn and the first non-null answer wins. A RemoteException
		// ends the whole scan and the method returns null.
		try {
			// 优先检查自身资源是否存在，因为可能其他容器还未启动
			IPluginService localService = getPluginService("");
			if (localService != null) {
				return localService.resolveIntent(intent);
			}
			
			Set<String> packageNameSet = mPluginServiceMap.keySet();
			for (String packageName : packageNameSet) {
				IPluginService iPluginService = mPluginServiceMap.get(packageName);
				if( iPluginService == null ) {
					continue;
				}
				
				Intent resolveIntent = iPluginService.resolveIntent(intent);
				if( resolveIntent != null ) {
					return resolveIntent;
				}
			}
		} catch (RemoteException e) {
			LogTools.getInstance().e(TAG, "resolveIntent have a RemoteException:", e);
		}
		
		return null;
	}

	/**
	 * 从bundle中查找provider，加入到mProvider队列中
	 *
	 * @param bundle
	 */
	private void installProviders( BundleInfo bundle ) {
		// Indexes providers by authority and by class name; nothing is registered with the
		// platform here. Because cached BundleInfo objects share these maps, the entries also
		// appear in the parse cache.
		ProviderInfo[] providers = bundle.packageInfo.providers;
		if( providers != null && providers.length > 0 ){
			for ( ProviderInfo provider : providers ) {
				bundle.mProvider.put(provider.authority, provider);
				bundle.mProviderInfo.put(provider.name, provider);
			}
		}
	}

	/**
	 * 注册bundle的静态Broadcast Receiver
	 */
	public void registerBundleBroadcastReceiver( String bundleFile ) {
		// Registers the static receivers of an archive without loading its code. If parsing fails
		// the receiver map stays empty and nothing is registered.
		BundleInfo bundleInfo = new BundleInfo();

		buildPackageAndResolverInfo(bundleInfo, bundleFile);

		installReceivers(bundleInfo);
	}
	
	/**
	 * 在宿主进程中为插件进行Receiver注册
	 * 
	 * @param bundle
	 */
	public void installReceivers( BundleInfo bundle ) {
		// Register all broadcast receivers described in the bundle.
		for ( String key : bundle.mReceiver.keySet() ) {
			// Each declared receiver not yet recorded is added to the shared container receiver,
			// and that same receiver object is registered once per filter. The component is
			// recorded after its filters, so a second call for the same bundle registers nothing
			// new. Receivers without filters are recorded but never registered.
			List<ResolveInfo> receiverList = bundle.mReceiver.get(key);
			if( receiverList == null ) {
				continue;
			}
			
			for ( ResolveInfo resolveInfo : receiverList ) {
				ComponentName receiverComponentName = new ComponentName(bundle.packageInfo.packageName, resolveInfo.activityInfo.name);
				if (!mBroadcastReceiverComponentNameSet.contains(receiverComponentName)) {
					if( mPluginContainerBroadcastReceiver == null ){
						mPluginContainerBroadcastReceiver = new PluginContainerBroadcastReceiver();
					}
					mPluginContainerBroadcastReceiver.addReceiver(resolveInfo);
					mContext.registerReceiver(mPluginContainerBroadcastReceiver, resolveInfo.filter);
				}
			}
			mBroadcastReceiverComponentNameSet.add(new ComponentName(bundle.packageInfo.packageName, key));
		}
	}
	
	interface PluginServiceInitCompletedListener {
		public void onInit();
	}
	
	/**
	 * Per-plugin state: loaded code, resources, package info and name-keyed component maps. As an
	 * inner class it reads mContext and BASE_DATA_FOLDER of the manager, and its private
	 * constructor means only the manager creates instances.
	 */
	public class BundleInfo {
		public Resources resources;
		public DexClassLoader dexClassLoader;
		public AssetManager assetManager;
		public File bundleFile;
		public PackageInfo packageInfo;
		public String bundleName;
		public String packageName;
		public ApplicationInfo appInfo;
		public String versionName;
		public Application app;
		public int versionCode;
		public Resources.Theme theme;
		public Map<String, List<ResolveInfo>> mActivity = new HashMap<String, List<ResolveInfo>>();
		public Map<String, List<ResolveInfo>> mService = new HashMap<String, List<ResolveInfo>>();
		public Map<String, List<ResolveInfo>> mReceiver = new HashMap<String, List<ResolveInfo>>();
		public Map<String, ActivityInfo> mActivityInfo = new HashMap<String, ActivityInfo>();
		public Map<String, ServiceInfo> mServiceInfo = new HashMap<String, ServiceInfo>();
		public Map<String, ActivityInfo> mReceiverInfo = new HashMap<String, ActivityInfo>();
		public Map<String, ProviderInfo> mProviderInfo = new HashMap<String, ProviderInfo>();
		public Map<String, ProviderInfo> mProvider = new HashMap<String, ProviderInfo>();
		
		Signature[] signatures;

		private BundleInfo() {
		}
		
		/**
		 * Collects the archive's certificates on first call and caches them for later calls.
		 */
		public Signature[] getSignatures() {
			if( signatures == null ) {
				signatures = SignatureUtils.collectCertificates(bundleFile);
			}
			return signatures;
		}
		
		/**
		 * Built once and cached. It changes packageInfo.applicationInfo itself, giving it the
		 * host's uid, process name and public source dir, while sourceDir points at the plugin
		 * archive. dataDir is BASE_DATA_FOLDER/<package>, created when absent.
		 * getAllBundleMetaData reads appInfo, so a bundle's metadata only appears after this has
		 * run.
		 */
		public ApplicationInfo generateApplicationInfo() {
			if( appInfo == null ) {
				appInfo = packageInfo.applicationInfo;
				
				ApplicationInfo sourceAppInfo = mContext.getApplicationInfo();
				appInfo.uid = sourceAppInfo.uid;
				appInfo.processName = sourceAppInfo.processName;
				appInfo.publicSourceDir = sourceAppInfo.publicSourceDir;
				// 如果使用PluginClassLoader为插件加载Class，那么需要获取相应的Native库地址
				if( dexClassLoader instanceof PluginClassLoader ) {
					// A PluginClassLoader exists only when the plugin ships native libraries, so
					// its directory is used; otherwise the host's native directory is used.
					appInfo.nativeLibraryDir = ((PluginClassLoader)dexClassLoader).getNativeLibPath();
				} else {
					appInfo.nativeLibraryDir = sourceAppInfo.nativeLibraryDir;
				}
				appInfo.sourceDir = bundleFile.getAbsolutePath();
				File dataDirFile = new File(BASE_DATA_FOLDER, packageName);
				if (!dataDirFile.exists()) {
					dataDirFile.mkdirs();
				}
				appInfo.dataDir = dataDirFile.getAbsolutePath();
			}
			return appInfo;
		}
		
	}
	
	public BundleInfo getBundleFromPackageName(String packageName) {
		return mBundles.get(packageName);
	}
	
	public BundleInfo getBundleFromAliasName(String bundleAlias) {
		// Maps an alias to its bundle and loads it on demand. Null when the alias is unknown or
		// the load fails.
		BaseBundle bundle = ((MCloudRunTime) mContext).getBundleDataManager().getBundleByBundleAlias(bundleAlias);
		if (null != bundle) {
			BundleInfo bundleInfo = mBundles.get(bundle.getPackageName());
			if (null == bundleInfo) {
				bundleInfo = loadBundle(
                        bundle.getPackageName(),
                        bundle.getBundleLocalPath(),
                        bundle.getBundleNativeLibPath()
                );
			}

			return bundleInfo;
		} 
		
		return null;
	}
	
	/**
	 * 是否是合法的Activity
	 * 
	 * @param context
	 * @param intent
	 * @return
	 */
	public boolean isValidActivityIntent(Context context, Intent intent) {
		// True only when the system package manager resolves the intent. The stored application
		// context replaces the argument once init has run.
		if (mContext != null) {
			context = mContext;
		}

		PackageManager packageManager = context.getPackageManager();
		ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);

		return resolveInfo != null;
	}
	
	/**
	 * 是否是合法的Service
	 * 
	 * @param context
	 * @param intent
	 * @return
	 */
	public boolean isValidServiceIntent( Context context, Intent intent ) {
		// Same as isValidActivityIntent, for services.
		if (mContext != null) {
			context = mContext;
		}
		
		PackageManager packageManager = context.getPackageManager();
		ResolveInfo resolveInfo = packageManager.resolveService( intent, 0 );
		
		return resolveInfo != null;
	}
	
	/**
	 * 获取插件Activity启动模式
	 * 
	 * @param packageName
	 * @param activityName
	 * @return
	 */
	public int getActivityLaunchMode( String packageName, String activityName ) {
		// -1 means the package is not loaded here, which tells getBundleActivityIntent to ask the
		// main service. A loaded package with an unknown activity gives LAUNCH_MULTIPLE.
		BundleInfo bundleInfo = mBundles.get(packageName);
		if (bundleInfo == null) {
			return -1;
		}
		
		ActivityInfo info = bundleInfo.mActivityInfo.get(activityName);
		if( info == null ) {
			return ActivityInfo.LAUNCH_MULTIPLE;
		}
		
		return info.launchMode;
	}
	
	/**
	 * 构造插件Activity的包装启动Intent，已方便能够在框架内找到插件Activity改应该启动的容器
	 * 
	 * @param intent
	 * @return
	 */
	public Intent getBundleActivityIntent( Intent intent ) {
		// Intents the system can resolve are wrapped only in plugin mode and only when the
		// component is a plugin activity here or in the main process. Other intents always go
		// through plugin resolution. The result targets the container and carries extra_class (the
		// name as given, before '.'-expansion), extra_package and the original as plugin_intent.
		// Any failure returns the original object, which callers detect by identity.
		if( isValidActivityIntent( mContext, intent) ) {
			boolean isPluginIntent = false;
			try {
				ComponentName componentName = intent.getComponent();
				if( componentName == null ) {
					PackageManager packageManager = mContext.getPackageManager();
					ResolveInfo resolveInfo = packageManager.resolveActivity( intent, 0 );
					// Cannot be null here, because isValidActivityIntent just resolved the same
					// intent.
					componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
				}
				if( mIMainService != null ) {
					isPluginIntent = isStartByPluginIntent(componentName, true);
					isPluginIntent = isPluginIntent || mIMainService.isStartByPluginIntent(componentName, true);
				} else {
					isPluginIntent = isStartByPluginIntent(componentName, true);
				}
			} catch (Exception e) {
				
			}
			
			if( !PluginUtils.isPluginMode() ) {
				return intent;
			}
			
			if( !isPluginIntent ) {
				return intent;
			}
		}
		
		ComponentName componentName = intent.getComponent();
		if( componentName == null ) {
			ResolveInfo resolveInfo = null;
			if( mIMainService != null ) {
				try {
					resolveInfo = resolveActivityIntent(intent);
					if( resolveInfo == null ) {
						resolveInfo = mIMainService.resolveActivityIntent(intent);
					}
				} catch (RemoteException e) {
					
				}
			} else {
				resolveInfo = resolveActivityIntent(intent);
			}
			
			if( resolveInfo == null ) {
				return intent;
			}
			componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
			// Resolution writes the component into the caller's intent, which is then carried
			// inside the wrapper.
			intent.setComponent(componentName);
		}
		String className = intent.getComponent().getClassName();
		String packageName = intent.getComponent().getPackageName();
		String activityName = getPluginFullPath(packageName, className);
		
		try {
			int activityLaunchMode = getActivityLaunchMode(packageName, activityName);
			ComponentName targetComponentName = null;
			if( activityLaunchMode == -1 && mIMainService != null) {
				activityLaunchMode = mIMainService.getActivityLaunchMode(packageName, activityName);
			}
			
			// With a main service connected, container assignment is done there, so all pools are
			// managed in one process.
			if( mIMainService != null) {
				targetComponentName = mIMainService.findActivityContainer(packageName, activityName, activityLaunchMode);
			} else {
				targetComponentName = findActivityContainer(packageName, activityName, activityLaunchMode);
			}
			if( targetComponentName == null ) {
				return intent;
			}
			
			Intent targetIntent = new Intent();
			if( !isFixedContainer(packageName) ) {
				// singleTop becomes FLAG_ACTIVITY_SINGLE_TOP and singleTask becomes SINGLE_TOP
				// plus CLEAR_TOP; other modes add no flags.
				if( activityLaunchMode == ActivityInfo.LAUNCH_SINGLE_TOP ) {
					targetIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				} else if( activityLaunchMode == ActivityInfo.LAUNCH_SINGLE_TASK ) {
					targetIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			}
			
			targetIntent.putExtra("extra_class", className);
			targetIntent.putExtra("extra_package", packageName);
			targetIntent.putExtra("plugin_intent", intent);
			targetIntent.setComponent(targetComponentName);
			
			return targetIntent;

		} catch (Exception e) {
			LogTools.getInstance().e(TAG, "getBundleActivityIntent have an exception:", e);
			return intent;
		}
	}
	
	/**
	 * 构造插件Service的包装启动Intent，一边能够在框架内部找到插件Service对应的容器
	 * 
	 * @param service
	 * @return
	 */
	public Intent getBundleServiceIntent( Intent service ) {
		// Follows the same steps as getBundleActivityIntent, without launch-mode flags. The intent
		// for MainContainerProcess is never wrapped, so bindMainService reaches the real service.
		// Any failure returns the original object.
		if( isValidServiceIntent( mContext, service) ) {
			boolean isPluginIntent = false;
			try {
				ComponentName componentName = service.getComponent();
				if( componentName == null ) {
					PackageManager packageManager = mContext.getPackageManager();
					ResolveInfo resolveInfo = packageManager.resolveService( service, 0 );
					componentName = new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
				}
				if( componentName.getClassName().equals(MainContainerProcess.class.getName()) ) {
					return service;
				}
				
				if( mIMainService != null ) {
					isPluginIntent = isStartByPluginIntent(componentName, false);
					isPluginIntent = isPluginIntent || mIMainService.isStartByPluginIntent(componentName, false);
				} else {
					isPluginIntent = isStartByPluginIntent(componentName, false);
				}
			} catch (Exception e) {
				
			}
			
			if( !PluginUtils.isPluginMode() ) {
				return service;
			}
			
			if( !isPluginIntent ) {
				return service;
			}
		}

		try {
			ComponentName componentName = service.getComponent();
			if( componentName == null ) {
				ResolveInfo resolveInfo = null;
				if( mIMainService != null ) {
					resolveInfo = resolveServiceIntent(service);
					if( resolveInfo == null ) {
						resolveInfo = mIMainService.resolveServiceIntent(service);
					}
				} else {
					resolveInfo = resolveServiceIntent(service);
				}
				
				if( resolveInfo == null ) {
					return service;
				}
				componentName = new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
				service.setComponent(componentName);
			}
			
			String serviceName = componentName.getClassName();
			String packageName = componentName.getPackageName();
			serviceName = getPluginFullPath(packageName, serviceName);
			ComponentName targetComponentName = null;

			if( mIMainService != null) {
				targetComponentName = mIMainService.findServiceContainer(
						packageName, serviceName);
			} else {
				targetComponentName = findServiceContainer(packageName,
						serviceName);
			}

			if (targetComponentName == null) {
				return service;
			}

			Intent targetIntent = new Intent();
			targetIntent.putExtra("extra_class", service
					.getComponent().getClassName());
			targetIntent.putExtra("extra_package", service
					.getComponent().getPackageName());
			targetIntent.putExtra("plugin_intent", service);
			targetIntent.setComponent(targetComponentName);

			return targetIntent;

		} catch (Exception e) {
			LogTools.getInstance().e(TAG, "getBundleServiceIntent have an exception:", e);
		}
		
		return service;
	}
	
	/**
	 * 获取插件Activity对应的ActivityInfo信息，包含主工程和插件Bundle的信息
	 * 
	 * @param intent
	 * @return
	 */
	public ActivityInfo resolveBundleActivityInfo( Intent intent ) {
		// Plugins loaded here are searched first, then the system. Null when neither resolves the
		// intent.
		try {
			ResolveInfo resolveInfo = resolveActivityIntent(intent);
			if( resolveInfo != null ) {
				return resolveInfo.activityInfo;
			}
			
			resolveInfo = mContext.getPackageManager().resolveActivity(intent, 0);
			return resolveInfo.activityInfo;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * 获取插件的Service的ServiceInfo信息，包含主工程和插件Bundle的信息
	 * 
	 * @param intent
	 * @return
	 */
	public ServiceInfo resolveService( Intent intent ) {
		// Plugins loaded here first, then the system; null when neither resolves the intent.
		try {
			ResolveInfo resolveInfo = resolveServiceIntent(intent);
			if( resolveInfo != null ) {
				return resolveInfo.serviceInfo;
			}
			
			resolveInfo = mContext.getPackageManager().resolveService(intent, 0);
			return resolveInfo.serviceInfo;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Declared activities of loaded bundles take priority over the system. A NameNotFoundException
	 * or any other failure gives null.
	 */
	public ActivityInfo getActivityInfo( ComponentName componentName, int flags ) {
		try {
			String packageName = componentName.getPackageName();
			String activityName = componentName.getClassName();
			BundleInfo bundleInfo = getInstance().getBundleFromPackageName(packageName);
			ActivityInfo activityInfo = bundleInfo != null ? bundleInfo.mActivityInfo.get(activityName) : null;
			if( activityInfo != null ) {
				return activityInfo;
			}
			return mContext.getPackageManager().getActivityInfo(componentName, flags);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Same order as getActivityInfo, for services.
	 */
	public ServiceInfo getServiceInfo( ComponentName componentName, int flags ) {
		try {
			String packageName = componentName.getPackageName();
			String className = componentName.getClassName();
			BundleInfo bundleInfo = getInstance().getBundleFromPackageName(packageName);
			ServiceInfo serviceInfo = bundleInfo != null ? bundleInfo.mServiceInfo.get(className) : null;
			if( serviceInfo != null ) {
				return serviceInfo;
			}
			return mContext.getPackageManager().getServiceInfo(componentName, flags);
		} catch (Exception e) {
			return null;
		}
	}

    /**
     * An explicit intent yields at most one entry, and an implicit one only the first plugin
     * match, not every match. The system query runs only when no plugin entry was found.
     */
    public List<ResolveInfo> queryIntentActivities( Intent intent, int flags ) {
    	final ArrayList<ResolveInfo> matches = new ArrayList<ResolveInfo>(1);
        final ComponentName comp = intent.getComponent();
        if (comp != null) {
            try {
            	final ActivityInfo ai = getActivityInfo(comp, flags);
	            if (ai != null) {
	            	final ResolveInfo ri = new ResolveInfo();
	                ri.activityInfo = ai;
	                matches.add(ri);
	            }
			} catch (Exception e) {

			}
        } else {
			ResolveInfo resolveInfo = resolveActivityIntent(intent);
			if (resolveInfo != null){
				matches.add(resolveInfo);
			}
		}
        if (!matches.isEmpty()) {
            return matches;
        }
        
        return mContext.getPackageManager().queryIntentActivities(intent, flags);
    }
    
    /**
     * Same order as queryIntentActivities, for services.
     */
    public List<ResolveInfo> queryIntentServices( Intent intent, String resolvedType, int flags ) {
    	final List<ResolveInfo> matches = new ArrayList<ResolveInfo>(1);
        final ComponentName comp = intent.getComponent();
        if (comp != null) {
            try {
            	final ServiceInfo si = getServiceInfo(comp, flags);
	            if (si != null) {
	            	final ResolveInfo ri = new ResolveInfo();
	                ri.serviceInfo = si;
	                matches.add(ri);
	            }
			} catch (Exception e) {

			}
        } else {
			ResolveInfo resolveInfo = resolveServiceIntent(intent);
			if (resolveInfo != null){
				matches.add(resolveInfo);
			}
		}
        if (!matches.isEmpty()) {
            return matches;
        }
        
        return mContext.getPackageManager().queryIntentServices(intent, flags);
    }

    /**
     * Merges the metadata of loaded bundles whose appInfo has been built, in load order, so later
     * bundles overwrite equal keys. The host map from Plugin.getMapMetaData is added last as
     * strings and overrides them all.
     */
    public Bundle getAllBundleMetaData(){
        Bundle data = new Bundle();
        for(BundleInfo bundle : mBundles.values()){
            if(bundle != null && bundle.appInfo != null &&bundle.appInfo.metaData!=null) {
                data.putAll(bundle.appInfo.metaData);
            }
        }

        final Map<String, String> map = Plugin.getMapMetaData(mContext);
        if (map != null){
            final Set<String> keys = map.keySet();
            for (String k : keys) {
                data.putString(k, map.get(k));
            }
        }

        return data;
    }

    /**
     * Must be called before startBundle or the find methods run for the package, since they choose
     * the process or host path by membership in this set.
     */
    public static void registerIndependentProcess(String pkgName) {
    	mIndependentProcessSet.add(pkgName);
    }
    
    public static void unregisterIndependentProcess(String pkgName) {
    	mIndependentProcessSet.remove(pkgName);
    }
    
    public static void clearAllIndependentProcess() {
    	mIndependentProcessSet.clear();
    }
    
    public static boolean isIndependentProcessPlugin( String pkgName ) {
    	return mIndependentProcessSet.contains(pkgName);
    }
}
