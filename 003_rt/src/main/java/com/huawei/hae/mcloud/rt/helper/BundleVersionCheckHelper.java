/*
 * Holds process-wide settings for bundle version checks and performs the check. checkBundleVersion
 * sends each alias with its version to a version-check URL through NetworkBundle and reads back a
 * JSON array. For each reply entry with a positive bundleId, it collects the alias, or optionally
 * the download URL, and stores that entry's text fields as a VersionInfo in the application's
 * bundle data manager. The static fields are shared by every caller, and their setters and getters
 * only write and read them. Registered VersionCheckCallbacks are told a result only when
 * notifyVersionCheckCallbackResult is called; checkBundleVersion does not call it.
 */
package com.huawei.hae.mcloud.rt.helper;

import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.bundle.midl.NetworkBundle;
import com.huawei.hae.mcloud.rt.data.BaseBundle;
import com.huawei.hae.mcloud.rt.utils.MCloudRunTimeFeature;
import com.huawei.hae.mcloud.rt.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BundleVersionCheckHelper {
	private static final String TAG = "runtime";

	/**
	 * Aliases chosen for checking. While it is empty, isCheckAllBundle reports true. Duplicates
	 * are kept, because add does not test for them.
	 */
	private static List<String> mBundleCheckVersionList = new ArrayList<String>();

	/**
	 * Default is 3600000, which is one hour if read as milliseconds; only the setter and getter
	 * touch it here.
	 */
	private static long mBundleCheckVersionIntervalTime = 3600000L;

	/**
	 * Default is 600000, which is ten minutes if read as milliseconds.
	 */
	private static long mBundleUpgradeIntervalTime = 600000L;

	private static boolean mUpgradeBundleWithNoPopup = false;

	private static boolean mBundleCheckVersionByClient = true;

    /**
     * A synchronized wrapper, so single add and remove calls from different threads lock the set.
     * Being a HashSet, a callback added twice is held once and removed by one call.
     */
    private static Set<VersionCheckCallback> mVersionCheckCallbackSet = Collections.synchronizedSet(new HashSet<VersionCheckCallback>());

    /**
     * Each field stays null when the reply entry lacks its key, so readers must handle missing
     * text.
     */
    public static class VersionInfo {
        public String mVersionInfoEn;
        public String mVersionInfoZh;
        public String mUpdateVersionInfoEn;
        public String mUpdateVersionInfoZh;
    }

	public static void setBundleCheckVersionByClient(boolean byClient) {
		mBundleCheckVersionByClient = byClient;
	}

	public static boolean isBundleCheckVersionByClient() {
		return mBundleCheckVersionByClient;
	}

	public static void setUpgradeBundleWithNoPopup(boolean noPopup) {
		mUpgradeBundleWithNoPopup = noPopup;
	}

	public static boolean isUpgradeBundleWithNoPopup() {
		return mUpgradeBundleWithNoPopup;
	}

	public static void setBundleCheckVersionIntervalTime(long time) {
		mBundleCheckVersionIntervalTime = time;
	}

	public static long getBundleCheckVersionIntervalTime() {
		return mBundleCheckVersionIntervalTime;
	}

	public static void setBundleUpgradeIntervalTime(long time) {
		mBundleUpgradeIntervalTime = time;
	}

	public static long getBundleUpgradeIntervalTime() {
		return mBundleUpgradeIntervalTime;
	}

	public static void addBundleToCheckVersion(String bundleAlias) {
		mBundleCheckVersionList.add(bundleAlias);
	}

	/**
	 * On an empty list this returns false for every alias, while isCheckAllBundle returns true, so
	 * callers need both to decide.
	 */
	public static boolean isBundleNeedToCheckVersion(String bundleAlias) {
		return mBundleCheckVersionList.contains(bundleAlias);
	}

	public static boolean isCheckAllBundle() {
		return mBundleCheckVersionList.isEmpty();
	}

	/**
	 * Same as the four-argument form with isLogin false.
	 */
	public static String[] checkBundleVersion(MCloudRunTime application, String[] bundleAlias, String[] versionName) {
		return checkBundleVersion(application, bundleAlias, versionName, false);
	}

	/**
	 * Same as the full form with withUrl false, so the result holds aliases only.
	 */
	public static String[] checkBundleVersion(MCloudRunTime application, String[] bundleAlias, String[] versionName, boolean isLogin) {
		return checkBundleVersion(application, bundleAlias, versionName, isLogin, false);
	}

	/**
	 * Reply entries are matched to bundleAlias by position, so the server must answer in request
	 * order. Example: aliases [a, b] and reply [{bundleId:"0"}, {bundleId:"12", downLoadUrl:"u"}]
	 * give [b], or [u] when withUrl is true. Any failure before the loop yields an empty array
	 * rather than an exception.
	 */
	public static String[] checkBundleVersion(MCloudRunTime application, String[] bundleAlias, String[] versionName, boolean isLogin, boolean withUrl) {
		List<String> needUpgradeBundleAliasList = new ArrayList<String>();
		try {
			Map<String, Object> data = httpPostBundleVersion(application, bundleAlias, versionName, isLogin);
			InputStream in = (InputStream) data.get("result");
			String str = Utils.convertStreamToString(in);
			// A reply that is not a JSON array, such as an error object, means nothing needs
			// upgrading.
			if (!str.startsWith("[")) {
				return needUpgradeBundleAliasList.toArray(new String[0]);
			}

			JSONArray array = new JSONArray(str);
			for (int i = 0, size = array.length(); i < size; i++) {
				// Each entry has its own try, so a bad entry is logged and skipped while later
				// entries are still read.
				try {
					JSONObject object = array.getJSONObject(i);
					String strBundleId = object.getString("bundleId");
					String strDownloadUrl = "";
					boolean isHasUrl = false;
					// The assignment inside the condition records whether the key exists, so an
					// empty URL string can be told apart from no URL.
					if (isHasUrl = object.has("downLoadUrl")) {
						strDownloadUrl = object.getString("downLoadUrl");
					}
					// A non-numeric bundleId throws NumberFormatException, which the per-entry
					// catch handles. A value of zero or below means this bundle has no upgrade.
					int bundleId = Integer.valueOf(strBundleId);
					if (bundleId > 0) {
						VersionInfo version = new VersionInfo();
						if (object.has("versionInfoEn")) {
							version.mVersionInfoEn = object.getString("versionInfoEn");
						}

						if (object.has("versionInfoZh")) {
							version.mVersionInfoZh = object.getString("versionInfoZh");
						}

						if (object.has("updateInfoEn")) {
							version.mUpdateVersionInfoEn = object.getString("updateInfoEn");
						}

						if (object.has("updateInfoZh")) {
							version.mUpdateVersionInfoZh = object.getString("updateInfoZh");
						}

						// The URL is used only when withUrl is set and this entry carries one;
						// otherwise the alias at the same position is added.
						needUpgradeBundleAliasList.add(withUrl && isHasUrl ? strDownloadUrl : bundleAlias[i]);
						// Replaces any VersionInfo stored earlier for this alias.
						application.getBundleDataManager().addVersionInfo(bundleAlias[i], version);
					}
				} catch (Exception e) {
					application.getLogTool().e(TAG, "checkBundleVersion getBundle ID have an exception:", e);
				}
			}
		} catch (Exception e) {
			// Reached on network, stream or top-level parse failure, so the returned array is
			// empty.
			application.getLogTool().e(TAG, "checkBundleVersion have an exception:", e);
		}

		return needUpgradeBundleAliasList.toArray(new String[0]);
	}

	/**
	 * Builds the request body. Each entry sends versionName[i] as both version and buildCode. With
	 * more than one alias, the host app's name and version code are added. With exactly one alias,
	 * they are added only when that bundle is known and its package differs from the host package
	 * or is null. With zero aliases, or one unknown bundle, they are left out.
	 */
	private static Map<String, Object> httpPostBundleVersion(MCloudRunTime application, String[] bundleAlias, String[] versionName, boolean isLogin)
			throws Exception {
		JSONArray array = new JSONArray();
		// versionName must be at least as long as bundleAlias; otherwise the
		// ArrayIndexOutOfBoundsException propagates to checkBundleVersion, which returns an empty
		// array.
		for (int i = 0; i < bundleAlias.length; i++) {
			JSONObject object = new JSONObject();
			object.put("bundleName", bundleAlias[i]);
			object.put("version", versionName[i]);
			object.put("buildCode", versionName[i]);
			array.put(object);
		}

		JSONObject finalObject = new JSONObject();
		Map<String, Object> params = new HashMap<String, Object>();
		finalObject.put("bundleVersionList", array);
		finalObject.put("osTarget", "0");
		if (bundleAlias.length > 1) {
			finalObject.put("appAlias", Utils.getAppName(application.getAndroidContext()));
			finalObject.put("appVersionCode", String.valueOf(Utils.getAppVersionCode(application.getAndroidContext())));
		} else if (bundleAlias.length == 1) {
			BaseBundle baseBundle = application.getBundleDataManager().getBundleByBundleAlias(bundleAlias[0]);
			if (baseBundle != null) {
				String packageName = baseBundle.getPackageName();
				if (packageName == null || !packageName.equals(application.getAndroidContext().getPackageName())) {
					finalObject.put("appAlias", Utils.getAppName(application.getAndroidContext()));
					finalObject.put("appVersionCode", Utils.getAppVersionCode(application.getAndroidContext()));
				}
			}
		}

		params.put("", finalObject.toString());

		// Request headers sent with the post; the body is the JSON text built above.
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("bundleName", "DBBundle");
		properties.put("osTarget", "0");
		properties.put("Content-Type", "application/json");
		NetworkBundle netWorkBundle = NetworkBundle.Proxy.asInterface();
		// isLogin selects the URL variant and is passed through to httpPost. The caller expects
		// the returned map to hold an InputStream under "result".
		return netWorkBundle.httpPost(application.getAndroidContext(), isLogin ? MCloudRunTimeFeature.getBundleVersionCheckUrlNoFree() : MCloudRunTimeFeature.getBundleVersionCheckUrl(), null, isLogin, false, properties, finalObject.toString());
	}

    public interface VersionCheckCallback {
        public void onBundleVersionCheckResult(String[] bundles);
    }

    public static void addVersionCheckCallback(VersionCheckCallback versionCheckCallback) {
        mVersionCheckCallbackSet.add(versionCheckCallback);
    }

    public static void removeVersionCheckCallback(VersionCheckCallback versionCheckCallback) {
        mVersionCheckCallbackSet.remove(versionCheckCallback);
    }

    /**
     * Iterates over a copy of the set, so a callback may be added or removed during notification.
     */
    public static void notifyVersionCheckCallbackResult(String[] bundles) {
        for (Iterator<VersionCheckCallback> it = new ArrayList<VersionCheckCallback>(mVersionCheckCallbackSet).iterator(); it.hasNext(); ) {
            VersionCheckCallback versionCheckCallback = it.next();
            // The set accepts null, so a null entry is skipped instead of causing a
            // NullPointerException.
            if (versionCheckCallback != null) {
                versionCheckCallback.onBundleVersionCheckResult(bundles);
            }
        }
    }

}
