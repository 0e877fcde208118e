/*
 * Background thread that prepares bundles once at runtime start. It moves files from the upgrade
 * folder into the bundle folder and copies asset bundles again when forced, when the last copy did
 * not finish, or when the app version has risen. It then builds a BaseBundle cache from the bundle
 * folder, marks it ready, and may schedule a version check and preload bundles. The version check
 * is posted to a main-looper Handler, which starts a worker thread. The stored version code, the
 * asset-copy flag and the last check time share one preferences file.
 */
package com.huawei.hae.mcloud.rt.async;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.activity.DialogActivity;
import com.huawei.hae.mcloud.rt.data.BaseBundle;
import com.huawei.hae.mcloud.rt.helper.BundleInstallHelper;
import com.huawei.hae.mcloud.rt.helper.BundleNotificationHelper;
import com.huawei.hae.mcloud.rt.helper.BundleVersionCheckHelper;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.hae.mcloud.rt.utils.IOUtils;
import com.huawei.hae.mcloud.rt.pluginloader.ApkPluginManager;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.service.MCloudRunTimeBundleServiceImpl;
import com.huawei.hae.mcloud.rt.utils.FileUtils;
import com.huawei.hae.mcloud.rt.utils.MCloudRunTimeFeature;
import com.huawei.hae.mcloud.rt.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * runtime初始化异步任务，包括资产文件拷贝，创建缓存和检查升级
 */
public class InitRuntimeAsyncTask extends Thread{
	private static final String TAG = "runtime";
	
	/**
	 * 1,048,576 bytes, the size threshold for the second preload pass in doSmartLoad.
	 */
	private static final long ONE_M = 1024 * 1024;

	private final MCloudRunTime mApplication;
	
	/**
	 * sharedpreferences
	 */
	private final SharedPreferences mSharedPreferences;
	
	/**
	 * app版本号
	 */
	private static final String VersionCode = "app_versioncode";
	
	/**
	 * asset bundle文件是否已拷贝到bundle目录标记
	 */
	private static final String Asset_Action = "app_asset_action";

	/**
	 * 容器内存增加冗余控制
	 */
	private Map<String, Long> mSmartLoadMap = new LinkedHashMap<String, Long>();

	/**
	 * Opens the preferences file shared by run and by the version-check thread.
	 */
	public InitRuntimeAsyncTask(MCloudRunTime application) {
		mApplication = application;
		mSharedPreferences 
			= mApplication.getAndroidContext().getSharedPreferences("mcloud_share_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * 执行runtime初始化任务
	 */
	@Override
	public void run() {

		mApplication.getLogTool().d(TAG, "init task start!");
		
		// 判断升级目录下是否存在bundle，如果存在则将其拷贝到bundle根目录
		installUpgradeBundle();
		mApplication.getGlobalDataManager().setRuntimeInitFinished(true);
		
		// 当前手机app版本号
		long currentVersionCode = -1;
		
		// 之前存在sharedpreferences的版本号
		long preVersionCode = mSharedPreferences.getLong(VersionCode, -1);
		
		String packageName = mApplication.getAndroidContext().getPackageName();
		
		try {
			PackageInfo packageInfo = mApplication.getAndroidContext().getPackageManager().getPackageInfo(packageName, 0);
			currentVersionCode = packageInfo.versionCode;
			// The previous version was read before this overwrite; if getPackageInfo fails,
			// currentVersionCode stays -1 and nothing is written.
			mSharedPreferences.edit().putLong(VersionCode, currentVersionCode).commit();
		} catch (Exception e) {
			LogTools.getInstance().e(TAG, "get main bundle package info have an exception:", e);
		}
		
		// 是否已将asset文件夹中的bundle文件拷贝到runtime的bundle目录
		boolean assetBundleCopied = mSharedPreferences.getBoolean(Asset_Action, true);
		
		// 是否强制复制asset文件夹到bundle目录、上次拷贝asset文件的时候没有完成或者手机app版本更新了
		if (MCloudRunTimeFeature.mForceUseAssetBundle || !assetBundleCopied ||
				preVersionCode == -1 || currentVersionCode > preVersionCode) {

			//重新拷贝bundle  避免步骤被打断 造成缺失
			mSharedPreferences.edit().putBoolean(Asset_Action, false).commit();
			this.copyAssetBundleToBundleFolder(mApplication);
			mSharedPreferences.edit().putBoolean(Asset_Action, true).commit();
		}
		
		// 将bundle目录中的所有bundle文件创建对应的BaseBundle对象,并缓存到BundleCacheManager
		this.createBundlesCache();
		
		mApplication.getGlobalDataManager().setSynchronizedBundleCompleted(true);
		
		mApplication.getBundleDataManager().notifyAllBundlesCacheReady();
		
		ApkPluginManager.getInstance().doSmartLoad("");
		
		// 检查bundle版本，如果有新版本的bundle，通知用户
		if (MCloudRunTimeFeature.getBundleVersionCheckUrl() != null && mApplication.getGlobalDataManager().isAutoDownloadAndCheckVersion()) {
			// Called with first set to true, so the first check is posted with no delay.
			this.startCheckBundleVersion(true);
		}

		if (PluginUtils.isSmartLoad()) {
			doSmartLoad();
		}

		mApplication.getLogTool().d(TAG, "init task end!");
	}

	/**
	 * 执行容器内存增加冗余管控
	 */
	private void doSmartLoad() {

		// Keys are package names with true once a bundle has been preloaded; bundles without a
		// service alias are never marked, so they are reconsidered on every run.
		SharedPreferences sp = mApplication.getAndroidContext().getSharedPreferences("mcloud_share_smart_load_preferences", Context.MODE_PRIVATE);

		List<BaseBundle> needProcesses = new ArrayList<BaseBundle>();
		String[] bundleIds = mApplication.getBundleDataManager().listBundles();

		if (bundleIds != null) {
			for (int i=0; i<bundleIds.length; i++) {

				boolean load = sp.getBoolean(bundleIds[i], false);

				if (!load) {
					BaseBundle bb = mApplication.getBundleDataManager().getBundleByPackageName(bundleIds[i]);
					if (bb != null) {
						needProcesses.add(bb);
					}
				}
			}
		}


		// 按文件的大小排序
		Collections.sort(needProcesses, new Comparator<BaseBundle>() {

			@Override
			public int compare(BaseBundle bundle1, BaseBundle bundle2) {
				File f1 = new File(bundle1.getBundleLocalPath());
				File f2 = new File(bundle2.getBundleLocalPath());
				return (int) (f2.length() - f1.length());
			}
		});


		if (needProcesses.isEmpty()) {
			return;
		}

		SharedPreferences.Editor editor = sp.edit();
		//预加载前50%的
		int p = needProcesses.size() / 2 ;
		// This takes the rounded-up half: 5 bundles give p=2 and processLen=3, while 4 give 2.
		int processLen = needProcesses.size() % 2 == 0 ? p : (p+1);

		//按降序依次加载
		for (int i=0; i<processLen; i++) {
			BaseBundle bundle = needProcesses.get(i);
			if (bundle.getServicesAlias() != null && bundle.getServicesAlias().length > 0) {

				// A bundle is preloaded through its first service alias and marked only if it has
				// one.
				MBusAccess.getInstance().preLoadBundle(bundle.getServicesAlias()[0]);
				editor.putBoolean(bundle.getPackageName(), true);
			}
		}

		//>= 1M
		for (int j=processLen; j<needProcesses.size(); j++) {
			BaseBundle bundle = needProcesses.get(j);
			File localFile = new File(bundle.getBundleLocalPath());

			// Because the list is sorted by size, the first file under 1 MiB means every later
			// file is smaller too, so the loop stops.
			if (localFile.length() < ONE_M) break;

			if (bundle.getServicesAlias() != null && bundle.getServicesAlias().length > 0) {

				MBusAccess.getInstance().preLoadBundle(bundle.getServicesAlias()[0]);
				editor.putBoolean(bundle.getPackageName(), true);
			}
		}

		// One commit writes all the marks from both passes.
		editor.commit();
	}

	/**
	 * 为bundle目录下的所有bundle文件创建BaseBundle并缓存起来
	 */
	private void createBundlesCache() {
		String bundleFolderPath = MCloudRunTimeFeature.getBundleFolder(mApplication.getAndroidContext());
		File bundleFolder = new File(bundleFolderPath);
		// listFiles returns null for a missing folder; only regular files are cached, and
		// subdirectories are skipped.
		File[] files = bundleFolder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file != null && file.isFile()) {
					createBundleCache(mApplication, file.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * 创建bundle的缓存对象
	 * @param application
	 * @param absolutePath bundle文件路径
	 */
	public static void createBundleCache(MCloudRunTime application,
			String absolutePath) {
		PackageInfo packageInfo = application.getBundleHelper().getPackageInfo(absolutePath);
		// Files whose package info cannot be read are logged and left out of the cache.
		if (packageInfo == null) {
			LogTools.getInstance().e(TAG, "getPackageInfo failed, maybe the apk with path: " + absolutePath + " is invalid!");
			return;
		}
		BaseBundle bundle = application.getBundleDataManager().createBundle(packageInfo, absolutePath);
		application.getBundleDataManager().addBundle(bundle);
	}
	
	private void installUpgradeBundle() {
		
		String bundleUpgradeFolderPath = MCloudRunTimeFeature.getBundleUpgradeFolder(mApplication.getAndroidContext());
		File bundleFolder = new File(bundleUpgradeFolderPath);

		if (!bundleFolder.exists()) {
			return;
		}
		
		File[] files = bundleFolder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file != null && file.isFile()) {
					mApplication.getLogTool().d(TAG, "install upgrade folder bundle : " + file.getAbsolutePath());
					String fileName = file.getName();
					// The last argument moves the file: a bundle of the same name in the bundle folder is
					// overwritten and the file leaves the upgrade folder, so it is installed once.
					FileUtils.copyFile(file.getAbsolutePath(), MCloudRunTimeFeature.getBundleFolder(mApplication.getAndroidContext()) + "/" + fileName, true);
				}
			}
		}
	}
	
	/**
	 * 将asset bundle 目录下的所有bundle文件拷贝到bundle目录下
	 * 
	 * @param application
	 */
	private void copyAssetBundleToBundleFolder(MCloudRunTime application) {
		AssetManager assetManager = application.getAndroidContext().getAssets();
		String[] fileNames = null;
		try {
			// On IOException fileNames stays null and nothing is copied.
			fileNames = assetManager.list("bundles");
		} catch (IOException e) {
			LogTools.getInstance().e(TAG,"copyAssetBundleToBundleFolder have IOException: ", e);
		}
		if (fileNames == null) {
			return;
		}
		for (String fileName : fileNames) {
			copyAssetBundle(application, fileName);
		}
	}

	public static void copyAssetBundle(MCloudRunTime application,
			String fileName) {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		String newOutputfilePath = null;

		//开启签名校验时先将文件拷贝到临时目录，校验后再安装到bundle目录
		try {
			inputStream = application.getAndroidContext().getAssets().open("bundles"+ File.separator + fileName);
			// With signature checking on, the file goes to the temp folder and installBundle
			// places it; otherwise it goes straight to the bundle folder and only its SO libraries
			// are extracted.
			if (MCloudRunTimeFeature.mCheckBundleSignature) {
				newOutputfilePath = MCloudRunTimeFeature.getBundleTempFolder(application.getAndroidContext())
						+ File.separator + fileName;
			} else {
				newOutputfilePath = MCloudRunTimeFeature.getBundleFolder(application.getAndroidContext())
						+ File.separator + fileName;
			}

			outputStream = new FileOutputStream(newOutputfilePath);
			IOUtils.dumpStream(inputStream, outputStream);
		} catch (Exception e) {
			LogTools.getInstance().e(TAG,"copyAssetBundleToBundleFolder have an exception:", e);
		} finally {
			IOUtils.closeSilently(inputStream);
			IOUtils.closeSilently(outputStream);
		}
		
		// Reached whatever the copy outcome; if either the package info or the created bundle is
		// null, nothing is installed.
		PackageInfo info = application.getBundleHelper().getPackageInfo(newOutputfilePath);
		
		BaseBundle bundle = application.getBundleDataManager().createBundle(info, newOutputfilePath);
		if (bundle == null || info == null) {
			return;
		}
		if (MCloudRunTimeFeature.mCheckBundleSignature) {
			BundleInstallHelper.installBundle(application, bundle, info, true, false);
		} else {
			BundleInstallHelper.copyBundleSOLib(application, newOutputfilePath, info.packageName);
		}
	}	

	/**
	 * 用于检查bundle版本。读取sharedpreference中上次成功检查的时间，
	 * 若不存在记录或距当前时间已超过检查间隔，则不延时执行，
	 * 否则延时该时间间隙执行。
	 * @param first true：立即执行，否则延迟执行
	 */
	private void startCheckBundleVersion(boolean first) {
		
		long lastCheckVersionTime = mSharedPreferences.getLong("update_version_time", -1);
		
		long intervalMillis = System.currentTimeMillis();
		
		// With no recorded check, the interval itself is used, so the next test sets the delay to
		// 0.
		if (lastCheckVersionTime != -1) {
			intervalMillis -= lastCheckVersionTime;
		} else {
			intervalMillis = BundleVersionCheckHelper.getBundleCheckVersionIntervalTime();
		}
		
		// Example with an interval of 60 minutes and the last check 10 minutes ago: intervalMillis
		// is 10 minutes and stays so, which becomes the delay only when first is false.
		if (intervalMillis >= BundleVersionCheckHelper.getBundleCheckVersionIntervalTime()) {
			intervalMillis = 0;
		}
		
		mCheckBundleVersionHandler.sendEmptyMessageDelayed(100, first ? 0 : intervalMillis);
		
	}
	
	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread; that is why the check
	 * itself starts its own thread.
	 */
	private Handler mCheckBundleVersionHandler 
		= new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					handleBundleVersionCheck();
					break;
				default:
					break;
				}
			}
		};
		
	private void handleBundleVersionCheck() {
		new Thread() {
			@Override
			public void run() {
				MCloudRunTimeBundleServiceImpl bundleService = new MCloudRunTimeBundleServiceImpl(mApplication);
				String[] keys = bundleService.checkAllBundlesVersion();
				handleUpgradeBundles(keys);
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				// The check time is recorded after every finished check, whatever the check
				// returned.
				editor.putLong("update_version_time", System.currentTimeMillis());
				editor.commit();
			}
		}.start();
	}
	
	private void handleUpgradeBundles(String[] keys) {
		
		// In client mode the keys, even null or empty ones, go to the callback, and no download or
		// prompt follows.
		if (BundleVersionCheckHelper.isBundleCheckVersionByClient()) {
			BundleVersionCheckHelper.notifyVersionCheckCallbackResult(keys);
			return;
		}
		
		if (keys == null || keys.length == 0) {
			return ;
		}
		
		Context context = mApplication.getAndroidContext();
		
		// Without a network nothing happens; on Wi-Fi the notification with id 1000 is cancelled
		// and the download starts; on other networks the user gets a dialog or a notification.
		if (NetworkUtils.isNetworkAvailable(context)) {
			//wifi直接下载
			if (NetworkUtils.isWifi(context)) {
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(1000);//取消升级通知
				mApplication.getBundleHelper().downloadUpgradedBundles(keys);
			} else {
				//非wifi网络提示升级
				if (BundleVersionCheckHelper.isUpgradeBundleWithNoPopup()) {
					Intent intent = new Intent(context, DialogActivity.class);
					intent.putExtra("upgrade", false);
					intent.putExtra("serviceAlias", keys);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					BundleNotificationHelper.showUpgradeNotification(context, keys, null, false);
				}
			}
		}
	}

}
