/*
 * Queries a remote store over HTTP for the host app's version, its bundles' versions and a paged
 * bundle listing, and starts bundle downloads. Each public entry point normalises its parameters
 * with checkDevice, checkReqStoreType and checkLang, then puts every request value into HTTP
 * headers and sends them through httpGet. httpGet returns a map holding the body stream under
 * RESULT and the response headers under HEADER. The respStoreType response header ("1", "2" or
 * "3") picks the JSON layout to parse, and the store's raw codes are mapped onto the STATUS_*
 * constants in VersionInfo objects. The only shared state is the static DEBUG flag; the host
 * MCloudRunTime is looked up again on each call.
 */
package com.huawei.hae.mcloud.rt.helper;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hae.mcloud.bundle.log.MLog;
import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.apkplugin.Plugin;
import com.huawei.hae.mcloud.rt.bundle.midl.DownloadBundle;
import com.huawei.hae.mcloud.rt.bundle.midl.NetworkBundle;
import com.huawei.hae.mcloud.rt.data.BaseBundle;
import com.huawei.hae.mcloud.rt.mbus.access.CallbackResults;
import com.huawei.hae.mcloud.rt.mbus.access.IMBusAccessCallback;
import com.huawei.hae.mcloud.rt.utils.MCloudRunTimeFeature;
import com.huawei.hae.mcloud.rt.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查插件版本，下载插件的工具类。
 */
public class VersionHelper {
	
	/**
	 * Log tag used both for android.util.Log calls and for the runtime's own log tool.
	 */
	private static final String TAG = "runtime";
	
    /**
     * Mutable, not final, so any caller can switch it at runtime. When true, httpGet logs the
     * request headers, and the parsers dump the response headers and log the raw body.
     */
    public static boolean DEBUG = false;
    
    /**
     * httpGet返回Map中的键
     */
    private static final String RESULT = "result";
    /**
     * Together with RESULT, this is a key into the map returned by httpGet. Callers cast the
     * RESULT value to InputStream and the HEADER value to Map<String, List<String>>.
     */
    private static final String HEADER = "header";
    /**
     * 如果cookie过期，则服务器会返回该消息
     */
    private static final String COOKIE_EXPIRED = "cookie expired";
    
    /**一些状态定义，为检查版本时服务器返回的状态映射到该定义*/
    public static final int STATUS_ERROR = 0;
    /**离线状态*/
    public static final int STATUS_OFFLINE = 100;
    /**没有新版本*/
    public static final int STATUS_NO_NEW_VERSION = 101;
    /**有新版本，可以访问*/
    public static final int STATUS_HAS_NEW_VERSION = 102;
    /**有更新的版本，但是不能访问*/
    public static final int STATUS_HAS_NEW_VERSION_EXIT_OR_UPDATE = 103;
    /**强制退出*/
    public static final int STATUS_FORCE_EXIT = 104;
    /**cookie过期*/
    public static final int STATUS_COOKIE_EXPIRED = 105;
    /**没有注册*/
    public static final int STATUS_NO_REGISTER = 104;
    /**强制更新*/
    public static final int STATUS_HAS_NEW_VERSION_FORCE_UPDATE = 106;
    
    /**
     * 宿主appAlias
     */
    public static final String PARAM_CLIENT = "client";

    /**应用别名*/
    public static final String PARAM_APP_ALIAS_NAME = "appAliasName";
    /**语言"zh","en"*/
	public static final String PARAM_LANG = "lang";
	
    /**产品类型*/
    public static final String PARAM_DEVICE = "device";
    
    /**请求类型"1","2","3"*/
	public static final String PARAM_REQ_STORE_TYPE = "reqStoreType";
	
	/**微包别名名称[]*/
	public static final String PARAM_BUNDLE_ALIAS_NAMES = "bundleAliasNames";
	
	/**微包别名版本[]*/
    public static final String PARAM_BUNDLE_ALIAS_VERSIONS = "bundleAliasVersions";
    
    /**过滤关键字*/
    public static final String PARAM_KEYWORDS = "keyWords";
    
    /**当前page*/
    public static final String PARAM_CUR_PAGE = "curPage";
    
    /**每页显示*/
    public static final String PARAM_PAGE_SIZE = "pageSize";

	
	/**
	 * Returns "zh" for zh_CN and plain zh. It also returns "zh" for any other locale whose
	 * language code ends in "zh", such as zh_TW, through the second check. Every other locale
	 * gives "en".
	 */
	private static String getLang() {
		Locale local = Locale.getDefault();
		if (Locale.CHINA.equals(local) || Locale.CHINESE.equals(local) || Locale.SIMPLIFIED_CHINESE.equals(local)) {
			Log.i(TAG, "getLang: zh");
			return "zh";
		}
		// Catches Chinese locales with regions other than CN. For example, zh_HK equals none of
		// the three constants above, but its language "zh" matches here.
		if (local.getLanguage() != null && local.getLanguage().endsWith("zh")) {
			Log.i(TAG, "getLang: zh");
			return "zh";
		}
		Log.i(TAG, "getLang: en");
		return "en";
	}

	/**
	 * Passes through only the exact strings "zh" and "en". Null, "ZH" or "fr" all fall back to the
	 * device locale through getLang.
	 */
	private static String checkLang(String lang) {
		if (!"zh".equals(lang) && !"en".equals(lang)) {
			return getLang();
		}
		return lang;
	}

    /**
     * Yields "3" unless the input is exactly "3" or "4". For example, null gives "3", "4" gives
     * "4" and "5" gives "3".
     */
    private static String checkDevice(String device) {
    	String tempDevice = device;
		if (TextUtils.isEmpty(device)) {
			tempDevice = "3";
		}
		if (!"3".equals(device) && !"4".equals(device)) {
			tempDevice = "3";
		}
		return tempDevice;
	}
    
    /**
     * Public normaliser used by all three request builders. Only "1", "2" and "3" survive, and
     * anything else, including null and empty, becomes "2". For example, "7" gives "2".
     */
    public static String checkReqStoreType(String reqStoreType) {
    	String tempReqStoreType = reqStoreType;
		if (TextUtils.isEmpty(reqStoreType)) {
			tempReqStoreType = "2"; // default use 2
		}
		if (!"1".equals(reqStoreType) && !"2".equals(reqStoreType) && !"3".equals(reqStoreType)) {
			tempReqStoreType = "2"; // default use 2
		}
		return tempReqStoreType;
	}
	
	/**
	 * Mutable result holder filled field by field by the parsers below. status holds the
	 * normalised STATUS_* value, while storeStatus keeps the store's raw code where the response
	 * has one.
	 */
	public static class VersionInfo {
		/**
		 * 商店类型
		 */
		public String respStoreType;
	    
	    /**
	     * Depending on the branch, this comes from the request (app check, and bundle type "2" by
	     * position) or from the server's own aliasName field (bundle type "3").
	     */
	    public String aliasName;
	    /**
	     * status，说明见{@link VersionHelper#STATUS_ERROR}
	     */
	    public int status;
	    /**
	     * 服务器返回的状态，对于3.0和2.0来说，服务器返回的含义可能不同
	     */
	    public int storeStatus;
	    /**
	     * 如果有新版本的话，则返回下载的地址
	     */
	    public String downLoadUrl;
	    /**
	     * 服务器返回的bundle id
	     */
	    public String bundleId;
	    /**
	     * 英文版本规范
	     */
		public String versionInfoEn;
		/**
         * 中文版本规范
         */
		public String versionInfoZh;
		/**
		 * 版本中文更新描述
		 */
		public String infoZh;
		/**
		 * 版本英文更新描述
		 */
		public String infoEn;
		/**
		 * 文件的大小
		 */
	    public int size;

	    /**
	     * md5
	     */
	    public String md5;
	    
	    /**
	     * 新版本的Code
	     */
	    public String ver;
	    
	    /**
	     * 新版本的Name
	     */
	    public String verName; 
	    /**
	     * isTip
	     */
	    public int isTip = -1;
	    
	    /**
	     * Raw response body text. Only checkAppVersion fills it; the bundle parsers leave it null.
	     */
	    public String serverResponse;
	    
		/**
		 * Builds a one-line debug string of every base field, including null values printed as
		 * "null".
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("VersionInfo{");
			sb.append(", respStoreType=").append(respStoreType);
			sb.append('\'');
			sb.append("aliasName='").append(aliasName).append('\'');
			sb.append(", status=").append(status);
			sb.append(", storeStatus=").append(storeStatus);
			sb.append(", downLoadUrl='").append(downLoadUrl).append('\'');
			sb.append(", bundleId='").append(bundleId).append('\'');
			sb.append(", versionInfoEn='").append(versionInfoEn).append('\'');
			sb.append(", versionInfoZh='").append(versionInfoZh).append('\'');
			sb.append(", infoZh='").append(infoZh).append('\'');
			sb.append(", infoEn='").append(infoEn).append('\'');
			sb.append(", size=").append(size);
			sb.append(", isTip=").append(isTip);
			sb.append(", md5='").append(md5).append('\'');
			sb.append(", ver='").append(ver).append('\'');
			sb.append(", verName='").append(verName).append('\'');
			sb.append('}');
			return sb.toString();
		}
	}

	/**
	 * Subtype returned by checkAppVersion. It adds no fields, so it only marks the result as an
	 * app-level check.
	 */
	public static class AppVersionInfo extends VersionInfo {
		
	}
	
	/**
	 * Adds store-listing fields. checkBundleVersion fills them only for type "3" responses;
	 * getBundleList fills a subset for type "2" and most of them for type "3".
	 */
	public static class BundleVersionInfo extends VersionInfo {
        public String icon;
        /**
         * Set only from type "3" responses of the bundle check and the bundle list.
         */
        public String pkgName;
        /**
         * Read with optInt, so a missing field gives 0.
         */
        public int pluginType;
        public String nameZH;
        public String nameEN;


		
		/**
		 * Appends the bundle-specific fields on a second line after the base class output.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(super.toString());
			sb.append("\nBundleVersionInfo{");
			sb.append("icon='").append(icon).append('\'');
	        sb.append(", pkgName='").append(pkgName).append('\'');
	        sb.append(", pluginType=").append(pluginType);
	        sb.append(", nameZH='").append(nameZH).append('\'');
	        sb.append(", nameEN='").append(nameEN).append('\'');
			sb.append('}');
			return sb.toString();
		}
	}

    /**
     * 检查应用的版本。
     * 参数map中必须包含如下的参数：<br>
     * 1、appAliasName,应用a.b.app的应用名 <br>
     * 2、reqStoreType<br>
     * 3、device<br>
     * 4、lang, 语言"zh", "en"<br>
     * @param params 详见PARAM_XXXX的参数
     * @return 见<code>VersionInfo</code>
     */
	public static AppVersionInfo checkAppVersion(Map<String, String> params) {
		// The container is looked up on every call. application stays null when the container is
		// not an MCloudRunTime.
		Application app = Plugin.getContainerApplication();
		MCloudRunTime application = null;
		if (app != null && app instanceof MCloudRunTime) {
			application = (MCloudRunTime)app;
		}
		
		String aliasName = null;
		String reqStoreType = null;
		String device = null;
		String client = null;
		String lang = null;
		// params must be non-empty and must carry a non-empty alias. device, store type and
		// language are normalised to defaults, so callers may omit them.
		if (params != null && !params.isEmpty()) {
			aliasName = params.get(PARAM_APP_ALIAS_NAME);
			if (TextUtils.isEmpty(aliasName)) {
				application.getLogTool().e(TAG, "checkAppVersion error: appAliasName is null or empty");
				return null;
			}
			device = params.get(PARAM_DEVICE);
			device = checkDevice(device);
			
			reqStoreType = params.get(PARAM_REQ_STORE_TYPE);
			reqStoreType = checkReqStoreType(reqStoreType);
			
			// Not normalised. doCheckAppVersion sends it only when the store type is "1".
			client = params.get(PARAM_CLIENT);
			
			lang = params.get(PARAM_LANG);
			lang = checkLang(lang);
		} else {
			application.getLogTool().e(TAG, "checkAppVersion error: params is null or empty");
			return null;
		}
		
		AppVersionInfo info = null;
		// Returns null when the request throws, so a network failure makes this method return null
		// as well.
		Map<String, Object> data = doCheckAppVersion(application, aliasName, reqStoreType, device, lang, client);
		
		
		if (data == null) {
			return null;
		}
		// Relies on the map shape produced by httpGet: a body stream under RESULT and a header map
		// under HEADER.
		InputStream in = (InputStream) data.get(RESULT);
		@SuppressWarnings("unchecked") Map<String, List<String>> headers = (Map<String, List<String>>) data.get(HEADER);
		String respStoreTypeFromServer = null;
		if (headers != null) {
			if (DEBUG) {
				VersionHelper.dumpHeader(headers);
			}
			// Tries the header name as sent and then lower-cased, because the header map may hold
			// either spelling.
			List<String> temp = headers.get("respStoreType");
			if (temp == null) {
				temp = headers.get("respstoretype");
			}
			if (temp != null) {
				// When the header repeats, only the last value is kept.
				for (String v : temp) {
					respStoreTypeFromServer = v;
				}
			}
		}
		
		// Reads the whole body into one string before any parsing.
		String result = Utils.convertStreamToString(in);
		if (DEBUG) {
			Log.i(TAG, "respStoreType" + respStoreTypeFromServer + "," + "checkAppVersion got response: " + result);
		}
		/*存在cookie过期的情况，服务器会返回该字符串*/
		if (COOKIE_EXPIRED.equals(result)) {
			info = new AppVersionInfo();
			info.serverResponse = result;
			info.status = STATUS_COOKIE_EXPIRED;
		} else if ("1".equals(respStoreTypeFromServer)) {
			// Type "1" response is a single JSON object. Invalid JSON throws before info is
			// created, so the method then returns null.
			try {
				/*返回的result应该是json格式*/
				JSONObject jsonObject = new JSONObject(result);
				// status starts at STATUS_ERROR (0) and stays there for any combination of codes
				// not handled below.
				info = new AppVersionInfo();
				info.serverResponse = result;
				info.status = 0;
				// optInt yields 0 for missing fields. status 1 with MS_LATEST_VERSION 0 gives
				// HAS_NEW_VERSION, and 1 with 1 gives NO_NEW_VERSION. 0 with 0 gives
				// EXIT_OR_UPDATE, and 0 with 1 gives FORCE_EXIT. A body lacking both fields
				// therefore maps to EXIT_OR_UPDATE.
				int status = jsonObject.optInt("status");
				int MS_LATEST_VERSION = jsonObject.optInt("MS_LATEST_VERSION");
				if (status == 1) {
					if (MS_LATEST_VERSION == 0) {
						info.status = STATUS_HAS_NEW_VERSION;
					} else if (MS_LATEST_VERSION == 1) {
						info.status = STATUS_NO_NEW_VERSION;
					}
				} else if (status == 0) {
					if (MS_LATEST_VERSION == 0) {
						info.status = STATUS_HAS_NEW_VERSION_EXIT_OR_UPDATE;
					} else if (MS_LATEST_VERSION == 1) {
						info.status = STATUS_FORCE_EXIT;
					}
				}
				info.verName = jsonObject.optString("latestVersion");
				info.size = jsonObject.optInt("fileSize");
				info.downLoadUrl = jsonObject.optString("updateUrl");
				info.md5 = jsonObject.optString("clientMD5");
				info.versionInfoEn = jsonObject.optString("LatestVerContent");
				// This response type has only one content field, so the Chinese text is a copy of
				// the English one.
				info.versionInfoZh = info.versionInfoEn;
			} catch (JSONException e) {
				application.getLogTool().e(
						TAG,
						"checkAppVersion have an JSONException:", e);
			} catch (Exception e) {
				application.getLogTool().e(
						TAG,
						"checkAppVersion have an exception:", e);
			}
		} else if ("2".equals(respStoreTypeFromServer)) { // MAM
			try {
				// Type "2" response is a JSON array. Only the first element is read, because a
				// single app is being checked.
				JSONArray jsonArray = new JSONArray(result);
				//如果只请求一个bundle升级，则返回数组长度为1
				JSONObject jsonObject = jsonArray.optJSONObject(0);
				info = new AppVersionInfo();
				info.serverResponse = result;
				//bundleId=0或-2表示无新版本，bundleId=-1表示离线，其他的标示有新版本
				info.bundleId = jsonObject.optString("bundleId");
				info.aliasName = aliasName;
				info.respStoreType = respStoreTypeFromServer;
				//版本规范英文
				info.versionInfoEn = jsonObject.optString("versionInfoEn");
				//版本规范中文
				info.versionInfoZh = jsonObject.optString("versionInfoZh");
				//中文更新描述
				info.infoZh = jsonObject.optString("updateInfoZh");
				//英文更新描述
				info.infoEn = jsonObject.optString("updateInfoEn");
				info.downLoadUrl = jsonObject.optString("downLoadUrl");
				// The raw status is stored, but the normalised status below is derived from
				// bundleId, not from this value.
				int mamStatus = jsonObject.optInt("status");
				info.storeStatus = mamStatus;
				info.status = 0;
		        // -100 is the value kept when bundleId is empty or non-numeric, and it falls into
		        // the final else. For example, bundleId "" gives -100, which gives
		        // HAS_NEW_VERSION.
		        int bid = -100;
		        try {
		            bid = Integer.parseInt(info.bundleId);
		        }catch (NumberFormatException e) {
		            application.getLogTool().e(TAG, "checkBundleVersion MAM have an NumberFormatException:", e);
		        }
				//检查bundleId的值，决定对应的状态
		        if (bid == 0) {
		            info.status = STATUS_NO_NEW_VERSION;
		        } else if (bid == -1) {	
		            info.status = STATUS_OFFLINE;
		        } else if (bid == -2) { // 该version程序库没有程序包，或库里程序包比当前版本更新
		            info.status = STATUS_NO_NEW_VERSION;
		        } else { //有新版本
					info.status = STATUS_HAS_NEW_VERSION;
				}
			} catch (JSONException e) {
				application.getLogTool().e(TAG, "checkAppVersion MAM have an JSONException:", e);
			} catch (Exception e) {
				application.getLogTool().e(TAG, "checkAppVersion MAM have an exception:", e);
			}
		} else if ("3".equals(respStoreTypeFromServer)) {
			try {
				// Type "3" response wraps its fields in a "result" object inside the top-level
				// object.
				JSONObject resultObj = null, jsonObject = new JSONObject(result);
				resultObj = jsonObject.optJSONObject("result");
				int status = resultObj.optInt("status");
				// The -1 default matches the field's own initial value, so a missing isTip leaves
				// the object unchanged.
				int isTip = resultObj.optInt("isTip", -1);
				String updateUrl = resultObj.optString("updateUrl");
				String tipZH = resultObj.optString("tipZH");
				String tipEN = resultObj.optString("tipEN");
				info = new AppVersionInfo();
				info.versionInfoEn = tipEN;
				info.versionInfoZh = tipZH;
				info.serverResponse = result;
				String newVer = resultObj.optString("newVer");
				String newVerName = resultObj.optString("newVerName");
				String md5 = resultObj.optString("md5");
				int size = resultObj.optInt("size");
				info.respStoreType = respStoreTypeFromServer;
				info.aliasName = aliasName;
				info.storeStatus = status;
				info.downLoadUrl = updateUrl;
				info.md5 = md5;
				info.size = size;
				info.isTip = isTip;
				info.ver = newVer;
				info.verName = newVerName;
				info.status = 0;
				/*status 升级类型;-2-不存在该帐号; -1-未通过审核(企业帐号); 0-无此应用; 1-应用无更新(下载) 
				 * 2-有新版本(下载); 3-没有强制升级标识(下载) 4-有强制升级标识(不许使用应用) 5-有强制升级,且版本仍然可用(下载) 8-无强制升级,有新版本可以使用(下载)*/
				switch(status) {
				case -2:
				case -1:
				case 0:
					info.status = STATUS_FORCE_EXIT;
					break;
				case 1:
					info.status = STATUS_NO_NEW_VERSION;
					break;
				case 2:
				case 5:
					info.status = STATUS_HAS_NEW_VERSION;
					break;
				case 3:
				case 4:
					info.status = STATUS_HAS_NEW_VERSION_EXIT_OR_UPDATE;
					break;
				case 9: 
					info.status = STATUS_FORCE_EXIT;
					break;
				case 8:
					info.status = STATUS_HAS_NEW_VERSION_EXIT_OR_UPDATE;
					break;
				default:
					break;
				}
				
			} catch (JSONException e) {
				application.getLogTool().e(TAG, "checkAppVersion have an JSONException:", e);
			} catch (Exception e) {
				application.getLogTool().e(TAG, "checkAppVersion have an exception:", e);
			}
		} else {
			// Reached when the respStoreType header is missing or not "1" to "3". info stays null,
			// so null is returned.
			application.getLogTool().e(TAG, "checkAppVersion have an error: respStoreType is null");
		}
				
		// Null here means invalid params, a failed request, an unknown response type, or a parse
		// failure before info was created.
		return info;
	}
	
	
	/**
	 * Builds the request for the host app. Besides the common headers, type "1" adds client and
	 * type "2" adds a checkParams JSON header. Type "3" sends only the common headers.
	 */
	private static Map<String, Object> doCheckAppVersion(MCloudRunTime application, String aliasName, String reqStoreType, 
			String device, String lang, String client) {
		// os is the Android API level as a string, for example "28". appVCode is the host app's
		// version code.
		String os = String.valueOf(Build.VERSION.SDK_INT);
		String appVCode = String.valueOf(Utils.getAppVersionCode(application.getAndroidContext()));
		
		String url = null;
	    // The StringBuffer only copies the configured URL. Parameters travel as headers, not as
	    // query parameters.
	    StringBuffer sb = new StringBuffer(MCloudRunTimeFeature.getUnionStoreVersionCheckUrlNoFree());
	    url = sb.toString();
		
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("aliasName", aliasName);
		headers.put("appVCode", appVCode);
		headers.put("os", os);
		headers.put("reqStoreType", reqStoreType);
		headers.put("device", device);
		headers.put("lang", lang);
		
	    if ("1".equals(reqStoreType)) {
			// String concatenation turns a null client into the text "null". The log below only
			// records that it is missing.
			headers.put("client", "" + client);
			if (TextUtils.isEmpty(client)) {
				application.getLogTool().e(TAG, "checkAppVersion error: client is null or empty");
			}
			//MAM
	    } else if ("2".equals(reqStoreType)) {
	        // For example, the result looks like
	        // {"osTarget":"0","bundleVersionList":[{"bundleName":alias,"version":hostVersionName,"buildCode":appVCode}]}.
	        JSONObject json = new JSONObject();
	        JSONObject versions = new JSONObject();
	        JSONArray arr = new JSONArray();
	        try {
	            versions.put("bundleName", aliasName);
	            versions.put("version", Utils.getVersionName(application.getAndroidContext()));
	            versions.put("buildCode", appVCode);
	            arr.put(versions);
	            json.put("osTarget", "0");
                json.put("bundleVersionList", arr);
            } catch (JSONException e) {
                application.getLogTool().e(TAG, "doCheckAppVersion have an exception:", e);
            }
	        
	        String checkParams = json.toString();
	        headers.put("checkParams", checkParams);
	    }
	    
	    // Any exception from the network layer is logged here and turned into a null return.
	    try {
	        return httpGet(application.getAndroidContext(), url, headers);
	    } catch (Exception e) {
	        application.getLogTool().e(TAG, "doCheckAppVersion have an exception:", e);
	    }
	    
	    return null;
	}

	/**
	 * 检查微包是否有更新
	 * @param params 详见PARAM_XXXX的参数，至少需要获取PARAM_APP_ALIAS_NAME和PARAM_BUNDLE_ALIAS_NAMES
	 * @return 微包版本信息列表
	 */
    public static List<BundleVersionInfo> checkBundleVersion(Map<String, String> params) {
    	// Public bundle check. It gathers alias/version pairs, either from params or from the
    	// installed bundles, and hands them to the private overload.
    	MCloudRunTime application = null;
		Application app = Plugin.getContainerApplication();
		if (app != null && app instanceof MCloudRunTime) {
			application = (MCloudRunTime)app;
		}
		// Only logged; execution continues past this point.
		if (application == null) {
			Log.e(TAG, "checkBundleVersion: application is null!");
		}
		
		String aliasName = null;
		String reqStoreType = null;
		String device = null;
		String lang = null;
		String bundleName = null;
		if (params != null && !params.isEmpty()) {
			aliasName = params.get(PARAM_APP_ALIAS_NAME);
			if (TextUtils.isEmpty(aliasName)) {
				application.getLogTool().e(TAG, "checkBundleVersion error: appAliasName is null or empty");
				return null;
			}
			device = params.get(PARAM_DEVICE);
			device = checkDevice(device);
			
			reqStoreType = params.get(PARAM_REQ_STORE_TYPE);
			reqStoreType = checkReqStoreType(reqStoreType);
			
			lang = params.get(PARAM_LANG);
			lang = checkLang(lang);
			
			// A comma-separated list of bundle aliases, required to be non-empty.
			bundleName = params.get(PARAM_BUNDLE_ALIAS_NAMES);
			
			if (TextUtils.isEmpty(bundleName)) {
				application.getLogTool().e(TAG, "checkBundleVersion error: bundleAliasNames is null or empty");
				return null;
			}
			application.getLogTool().i(TAG, "checkBundleVersion: bundleAliasNames=" + bundleName);
		} else {
			application.getLogTool().e(TAG, "checkBundleVersion error: params is null");
			return null;
		}
		
		//获取查询的微包列表
		String[] alias = null;
		// For example, "a,b" gives ["a","b"]. String.split drops trailing empty items, so "a,b,"
		// also gives two aliases.
		if (bundleName.contains(",")) {
			alias = bundleName.split(",");
		} else {
			alias = new String[] {bundleName};
		}
		
		
		// Insertion order is kept so that the parallel arrays built later match the request order.
		// A repeated alias collapses into one entry holding the later version.
		LinkedHashMap<String, String> reqMap = new LinkedHashMap<String, String>();
		// Explicit versions pair with aliases by position. "a,b" with "1,2" gives {a=1, b=2},
		// while "a,b" with "1" fails the length check and returns null.
		if (params.containsKey(PARAM_BUNDLE_ALIAS_VERSIONS)) { //如果传了对应的版本信息
			String aliasVersions = params.get(PARAM_BUNDLE_ALIAS_VERSIONS);
			if (TextUtils.isEmpty(aliasVersions)) {
				application.getLogTool().e(TAG, "checkBundleVersion error: bundleAliasVersions is null or empty");
				return null;
			}
			application.getLogTool().i(TAG, "checkBundleVersion: bundleAliasVersions=" + aliasVersions);
			
			String[] versions = null;
			if (aliasVersions.contains(",")) {
				versions = aliasVersions.split(",");
			} else {
				versions = new String[] {aliasVersions};
			}
			
			if (alias == null) {
				application.getLogTool().e(TAG, "checkBundleVersion error: alias is null!");
				return null;
			}
			if (versions == null) {
				application.getLogTool().e(TAG, "checkBundleVersion error: versions is null!");
				return null;
			}
			if (alias.length != versions.length) {
				application.getLogTool().e(TAG, "checkBundleVersion error: The size of alias and versions is not matched!");
				return null;
			}

			for (int i = 0; i < alias.length; i++) {
				reqMap.put(alias[i], versions[i]);
			}
		} else { // 填写当前微包的版本信息
			// Without explicit versions, each installed bundle other than the host package maps
			// every service alias it declares to its bundle version. A later bundle with the same
			// alias overwrites an earlier one.
			Map<String, String> tempMap = new HashMap<String, String>();
			String[] allPkgName = application.getBundleDataManager().listBundles();
			if (allPkgName != null) {
				for (String pkgName : allPkgName) {
					//跳过host容器自身
					if (pkgName != null && !pkgName.equals(application.getAndroidContext().getPackageName())) {
						BaseBundle info = application.getBundleDataManager().getBundleByPackageName(pkgName);
						if (info != null) {
							String[] aliass = info.getServicesAlias();
							if (aliass != null) {
								for (int i = 0; i < aliass.length; i++) {
									//微包别名到版本的映射
									tempMap.put(aliass[i], info.getBundleVersion());
								}
							}
						}
					}
				}
			}
			
			//获取微包版本号
			for (String al : alias) {
				String versionCode = tempMap.get(al);
				if (!TextUtils.isEmpty(versionCode)) {
					reqMap.put(al, versionCode);
					if (DEBUG) {
						Log.i(TAG, "checkBundleVersion valid: " + al + ":" + versionCode);
					}
				}
			}
		}

		return checkBundleVersion(application, aliasName, reqStoreType, device, lang, reqMap);
	}
    
    /**
     * Sends one request for all pairs in reqMap and parses the reply into a list. It returns null
     * when reqMap is empty, the request fails, the cookie has expired, or the reply has no
     * entries.
     */
    private static List<BundleVersionInfo> checkBundleVersion(MCloudRunTime application, String aliasName, String reqStoreType,
    		String device, String lang, LinkedHashMap<String, String> reqMap) {
    	
    	if (reqMap == null || reqMap.isEmpty()) {
    		return null;
    	}
    	
        List<BundleVersionInfo> list = null;
    	boolean isLogin = true;
    	
    	String response = null;
    	String respStoreTypeFromServer = null;
    	try {
    		// Flattens the map into two parallel arrays in insertion order, so index i of alias
    		// pairs with index i of versionCodes.
    		String[] alias = new String[reqMap.size()];
    		String[] versionCodes = new String[reqMap.size()];
    		int j = 0;
    		Set<String> aliasSet = reqMap.keySet();
    		for (String al : aliasSet) {
				alias[j] = al;
				versionCodes[j++] = reqMap.get(al);
			}
    		Map<String, Object> data = VersionHelper.httpGetBundleVersion(application, aliasName, reqStoreType, device, lang, alias, versionCodes);

    		if (data == null) {
    			return null;
    		}
    		InputStream in = (InputStream) data.get(VersionHelper.RESULT);
    		@SuppressWarnings("unchecked") Map<String, List<String>> headers = (Map<String, List<String>>) data.get(VersionHelper.HEADER);
    		if (headers != null) {
    			// Same header lookup as in checkAppVersion: try the name as sent, then
    			// lower-cased, and keep the last value.
    			List<String> temp = headers.get("respStoreType");
    			if (temp == null) {
    				temp = headers.get("respstoretype");
    			}
    			if (temp != null) {
    				for (String v : temp) {
    					respStoreTypeFromServer = v;
    				}
    			}
    		}
    		
    		response = Utils.convertStreamToString(in);
    		if (DEBUG) {
    			dumpHeader(headers);
    			Log.i(TAG, "checkBundleVersion got response: " + response);
    		}
    		// Unlike checkAppVersion, an expired cookie yields null here rather than a
    		// STATUS_COOKIE_EXPIRED entry.
    		if (VersionHelper.COOKIE_EXPIRED.equals(response)) { 
    			//cookie过期
    			return null;
    		} else {
	    		// Type "2" reply is an array whose entries carry no alias. Aliases are assigned by
	    		// position from the request, and entries beyond the request length get none.
	    		if ("2".equals(respStoreTypeFromServer)) { // MAM
					try {
						//如果只请求一个bundle升级，则返回数组长度为1
						JSONArray jsonArray = new JSONArray(response);
						if (jsonArray != null && jsonArray.length() > 0) {
							int len = jsonArray.length();
							list = new ArrayList<BundleVersionInfo>(len);
							for (int i = 0; i < len; i++) {
								JSONObject obj = jsonArray.optJSONObject(i);
								BundleVersionInfo info = new BundleVersionInfo();
								info.respStoreType = respStoreTypeFromServer;
								info.bundleId = obj.optString("bundleId");
								info.versionInfoEn = obj.optString("versionInfoEn");
								info.versionInfoZh = obj.optString("versionInfoZh");
								info.infoZh = obj.optString("updateInfoZh");
								info.infoEn = obj.optString("updateInfoEn");
								info.downLoadUrl = obj.optString("downLoadUrl");
								if (i < alias.length) {
									info.aliasName = alias[i];
								}
								
								// The raw status only matters when bundleId signals a new version.
								// For example, bundleId "57" with status 2 gives FORCE_UPDATE, and
								// with status 1 gives HAS_NEW_VERSION.
								int mamStatus = obj.optInt("status");
								//bundleId=0或-2表示无新版本，bundleId=-1表示离线，其他的标示有新版本
								info.status = 0;
						        int bid = -100;
						        try {
						            bid = Integer.parseInt(info.bundleId);
						        }catch (NumberFormatException e) {
						            application.getLogTool().e(TAG, "checkBundleVersion MAM have an NumberFormatException:", e);
						        }
								if (bid == 0) {
								    info.status = STATUS_NO_NEW_VERSION;
						        } else if (bid == -1) {	
						            info.status = STATUS_OFFLINE;
						        } else if (bid == -2) { // 该version程序库没有程序包，或库里程序包比当前版本更新
						            info.status = STATUS_NO_NEW_VERSION;
								} else {
									info.status = STATUS_HAS_NEW_VERSION;
									if (mamStatus == 2) {
										info.status = STATUS_HAS_NEW_VERSION_FORCE_UPDATE;
									}
								}
								
								list.add(info);
							}
						}
					} catch (JSONException e) {
						application.getLogTool().e(TAG, "checkBundleVersion MAM have an JSONException:", e);
					} catch (Exception e) {
						application.getLogTool().e(TAG, "checkBundleVersion MAM have an exception:", e);
					}
	    		} else if ("3".equals(respStoreTypeFromServer)) {
					try {
						// Type "3" reply holds a "result" array. Each entry names its own
						// aliasName, so order does not matter here.
						JSONObject jsonObject = new JSONObject(response);
						jsonObject.optInt("status");
						JSONArray resultArray = jsonObject.optJSONArray("result");
						if (resultArray != null && resultArray.length() > 0) {
							int len = resultArray.length();
		    				list = new ArrayList<BundleVersionInfo>(len);
							for (int i = 0; i < len; i++) {
								JSONObject bItem = resultArray.optJSONObject(i);
								int bStatus = bItem.optInt("status");
								BundleVersionInfo bInfo = new BundleVersionInfo();
								int isTip = bItem.optInt("isTip", -1);
								String updateUrl = bItem.optString("updateUrl");
								String tipZH = bItem.optString("tipZH");
								String tipEN = bItem.optString("tipEN");
								String newVer = bItem.optString("newVer");
								String newVerName = bItem.optString("newVerName");
								String md5 = bItem.optString("md5");
								int size = bItem.optInt("size");
								bInfo.versionInfoEn = tipEN;
								bInfo.versionInfoZh = tipZH;
								bInfo.pkgName = bItem.optString("pkgName");
								bInfo.aliasName = bItem.optString("aliasName");
								bInfo.storeStatus = bStatus;
								bInfo.respStoreType = respStoreTypeFromServer;
								bInfo.nameZH = bItem.optString("nameZH");
								bInfo.nameEN = bItem.optString("nameEN");
								bInfo.icon = bItem.optString("icon");
								bInfo.pluginType = bItem.optInt("pluginType");
								bInfo.md5 = md5;
								bInfo.size = size;
								bInfo.isTip = isTip;
								bInfo.ver = newVer;
								bInfo.verName = newVerName;
								bInfo.downLoadUrl = updateUrl;
								bInfo.status = 0;
								/*status 升级类型;-2-不存在该帐号; -1-未通过审核(企业帐号); 0-无此应用; 1-应用无更新(下载) 
								 * 2-有新版本(下载); 3-没有强制升级标识(下载) 4-有强制升级标识(不许使用应用) 5-有强制升级,且版本仍然可用(下载) 8-无强制升级,有新版本可以使用(下载)*/
			    				switch(bStatus) {
			    				case -2:
								case -1:
			    				case 0:
								//无此应用状态，提示获取该应用
			    					bInfo.status = STATUS_OFFLINE;
			    					break;
			    				case 1://应用无更新
			    				case 5: //有强制升级，仍然可用
			    					bInfo.status = STATUS_NO_NEW_VERSION;
			    					break;
			    				case 2:
			    				case 8:
			    				case 3:
			    					bInfo.status = STATUS_HAS_NEW_VERSION;
			    					break;
			    				case 9:
                                    bInfo.status = STATUS_OFFLINE;
                                    break;
								case 4:
			    					bInfo.status = STATUS_HAS_NEW_VERSION_FORCE_UPDATE;
			    					break;
			    				default:
			    					break;
			    				}
								list.add(bInfo);
							}
						}
					} catch (JSONException e) {
						application.getLogTool().e(TAG, "checkBundleVersion have an JSONException:", e);
					} catch (Exception e) {
						application.getLogTool().e(TAG, "checkBundleVersion have an exception:", e);
					}
				} else {
					application.getLogTool().e(TAG, "checkAppVersion have an error: respStoreType is null");
				}
    		}
    	} catch (Exception e) {
    		// Also catches exceptions thrown by httpGetBundleVersion, which declares throws
    		// Exception.
    		application.getLogTool().e(TAG, "checkBundleVersion have an exception:", e);
    	}
    	// Entries parsed before an exception stay in the list, because the inner catches do not
    	// discard it.
    	return list;
	}
    
    /**
     * Both arrays come from the same map, so they have equal length. installParas is sent for
     * every store type, e.g. {"paras":[{"aliasName":"a","ver":"1"}]}. Type "2" additionally sends
     * checkParams, with version and buildCode both set to the bundle's version string.
     */
    private static Map<String, Object> httpGetBundleVersion(MCloudRunTime application, String aliasName, String reqStoreType, 
			String device, String lang, String[] alias, String[] versionCodes) throws Exception {
		String os = String.valueOf(Build.VERSION.SDK_INT);
		String appVCode = String.valueOf(Utils.getAppVersionCode(application.getAndroidContext()));
		// version 和 alias 是同长度数组
		JSONObject installParasObj = new JSONObject();
		JSONArray array = new JSONArray();
		for (int i = 0; i < alias.length; i++) {
			JSONObject object = new JSONObject();
			object.put("aliasName", alias[i]);
			object.put("ver", versionCodes[i]);
			array.put(object);
		}
		installParasObj.put("paras", array);
		String installParasStr = installParasObj.toString();
		String url = null;
	    StringBuffer sb = new StringBuffer(MCloudRunTimeFeature.getUnionStoreVersionCheckUrlNoFree());
		// Logs the resolved check URL through the bundle logger.
		MLog.d("upgradeBundle", "update ulr = " + sb.toString());
		url = sb.toString();
		
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("aliasName", aliasName);
		headers.put("appVCode", appVCode);
		headers.put("os", os);
		headers.put("reqStoreType", reqStoreType);
		headers.put("device", device);
		headers.put("lang", lang);
		if ("2".equals(reqStoreType)) {//MAM
			JSONObject body = new JSONObject();
			JSONArray versionArray = new JSONArray();
			try {
				body.put("osTarget", "0");
				body.put("appAlias", aliasName);
				body.put("appVersionCode", appVCode);
				for (int i = 0; i < alias.length; i++) {//这里需要将数组转为JSONArray
				    JSONObject versions = new JSONObject();
				    versions.put("bundleName", alias[i]);
				    versions.put("version", versionCodes[i]);
				    versions.put("buildCode", versionCodes[i]);
				    versionArray.put(versions);
                }
				body.put("bundleVersionList", versionArray);
			} catch (JSONException e) {
				application.getLogTool().e(TAG, "httpGetBundleVersion have an JSONException:", e);
			}
			
			String checkParams = body.toString();
			headers.put("checkParams", checkParams);
		}
		
	    headers.put("installParas", installParasStr);
	    
	    return httpGet(application.getAndroidContext(), url, headers);
	}
    
    
    /**
     * 获取应用列表。
     * @param params 详见PARAM_XXXX的参数
	 * @return 符合过滤条件的应用列表
     */
    public static List<BundleVersionInfo> getBundleList(Map<String, String> params) {
        List<BundleVersionInfo> list = null;
		Application app = Plugin.getContainerApplication();
		MCloudRunTime application = null;
		if (app != null && app instanceof MCloudRunTime) {
			application = (MCloudRunTime) app;
		}
		// Parameter validation and the request both happen in httpGetBundleList. A null result
		// covers both invalid params and network failure.
		Map<String, Object> data = httpGetBundleList(params);
		if (data == null) {
			return null;
		}
		InputStream in = (InputStream) data.get(RESULT);
		@SuppressWarnings("unchecked")
		Map<String, List<String>> headers = (Map<String, List<String>>) data.get(HEADER);
		String respStoreTypeFromServer = null;
		if (headers != null) {
		    if (DEBUG) {
		        dumpHeader(headers);
		    }
			List<String> temp = headers.get("respStoreType");
			if (temp == null) {
				temp = headers.get("respstoretype");
			}
			if (temp != null) {
				for (String v : temp) {
					respStoreTypeFromServer = v;
				}
			}
		}
		String result = Utils.convertStreamToString(in);
		if (DEBUG) {
			Log.i(TAG, "getBundleList got response: " + result);
		}
		if (COOKIE_EXPIRED.equals(result)) {
			return null;
		} else if ("2".equals(respStoreTypeFromServer)) {
		    try {
    			JSONArray jsonArray = new JSONArray(result);
    			int len = jsonArray.length();
    			if (len > 0) {
    			    list = new ArrayList<BundleVersionInfo>(len);
    			    for (int i = 0; i < len; i++) {
    	                JSONObject bItem = jsonArray.optJSONObject(i);
    	                BundleVersionInfo bInfo = new BundleVersionInfo();
    	                bInfo.respStoreType = respStoreTypeFromServer;
    	                bInfo.icon = bItem.optString("appIcon");
    	                bInfo.aliasName = bItem.optString("bundleAlias");
    	                bInfo.pluginType = bItem.optInt("bundleType");
    	                bInfo.downLoadUrl = bItem.optString("downUrl");
    	                bInfo.infoEn = bItem.optString("description");
    	                bInfo.infoZh = bInfo.infoEn;
    	                list.add(bInfo);
                    }
    			}
            } catch (JSONException e) {
                application.getLogTool().e(TAG, "checkAppVersion have JSONException: ", e);   
            } catch (Exception e) {
                application.getLogTool().e(TAG, "checkAppVersion have Exception: ", e);
            }
		} else if ("3".equals(respStoreTypeFromServer)) {
		    try {
		        // Type "3" nests the items under result.list. Each item carries version code,
		        // display version, both language names and descriptions, plus download data.
		        JSONObject resultObj = null, jsonObject = new JSONObject(result);
                resultObj = jsonObject.optJSONObject("result");
                JSONArray jsonArray = resultObj.optJSONArray("list");
                int len = jsonArray.length();
                if (len > 0) {
                    list = new ArrayList<BundleVersionInfo>(len);
                    for (int i = 0; i < len; i++) {
                        JSONObject bItem = jsonArray.optJSONObject(i);
                        BundleVersionInfo bInfo = new BundleVersionInfo();
                        String ver = bItem.optString("ver");
                        String downLoadUrl = bItem.optString("downUrl");
                        String md5 = bItem.optString("md5");
                        int size = bItem.optInt("size");
                        bInfo.respStoreType = respStoreTypeFromServer;
                        bInfo.ver = ver;
                        bInfo.verName = bItem.optString("showVersion");
                        bInfo.nameZH = bItem.optString("nameZH");
                        bInfo.nameEN = bItem.optString("nameEN");
                        bInfo.infoZh = bItem.optString("infoZH");
                        bInfo.infoEn = bItem.optString("infoEN");
                        
                        bInfo.icon = bItem.optString("icon");
                        
                        bInfo.downLoadUrl = downLoadUrl;
                        bInfo.size = size;
                        bInfo.md5 = md5;
                        //插件类型
                        bInfo.pluginType = bItem.optInt("pluginType");
                        bInfo.aliasName = bItem.optString("aliasName");
                        bInfo.pkgName = bItem.optString("pkgName");
                        bInfo.respStoreType = respStoreTypeFromServer;
                        list.add(bInfo);
                    }
                }
            } catch (JSONException e) {
                application.getLogTool().e(TAG, "checkAppVersion have JSONException: ", e);
            } catch (Exception e) {
                application.getLogTool().e(TAG, "checkAppVersion have Exception: ", e);   
            }
		} else {
			application.getLogTool().e(TAG, "checkAppVersion have an error: respStoreType is null");
		}
        return list;
    }
    
    /**
     * Public so callers can get the raw response map. It validates and normalises params, fills
     * paging defaults and sends the listing request to a different configured URL than the version
     * checks.
     */
    public static Map<String, Object> httpGetBundleList(Map<String, String> params) {
		Application app = Plugin.getContainerApplication();
		MCloudRunTime application = null;
		if (app != null && app instanceof MCloudRunTime) {
			application = (MCloudRunTime)app;
		}
		
		if (params != null && !params.isEmpty()) {
		    String os = String.valueOf(Build.VERSION.SDK_INT);
            String appVCode = String.valueOf(Utils.getAppVersionCode(application.getAndroidContext()));
			String aliasName = null;
			String reqStoreType = null;
			String device = null;
			String keyWords = null;
			// Defaults apply when the param is missing or not an integer. For example, curPage
			// "abc" gives 1 and pageSize "" gives 50. Parsed values are not range-checked, so "0"
			// or "-5" is sent unchanged.
			int curPage = 1;
			int pageSize = 50;
			String lang = null;
			
			aliasName = params.get(PARAM_APP_ALIAS_NAME);
			if (TextUtils.isEmpty(aliasName)) {
				application.getLogTool().e(TAG, "getBundleList error: appAliasName is null or empty");
				return null;
			}
			device = params.get(PARAM_DEVICE);
			device = checkDevice(device);
			
			reqStoreType = params.get(PARAM_REQ_STORE_TYPE);
			reqStoreType = checkReqStoreType(reqStoreType);
			
			lang = params.get(PARAM_LANG);
			lang = checkLang(lang);
			
			keyWords = params.get(PARAM_KEYWORDS);
			// A missing filter becomes the empty string, so the keyWords header is present on
			// every request.
			if (keyWords == null) {
				keyWords = "";
			}
			
			String curPageStr = params.get(PARAM_CUR_PAGE);
			String pageSizeStr = params.get(PARAM_PAGE_SIZE);
			if (!TextUtils.isEmpty(curPageStr)) {
				try {
					curPage = Integer.parseInt(curPageStr);
				} catch (NumberFormatException e) {
					curPage = 1;
					application.getLogTool().e(TAG, "getBundleList error: parse curPageStr ", e);
				}
			}
			if (!TextUtils.isEmpty(pageSizeStr)) {
				try {
					pageSize = Integer.parseInt(pageSizeStr);
				} catch (NumberFormatException e) {
					pageSize = 50;
					application.getLogTool().e(TAG, "getBundleList error: parse pageSizeStr ", e);
				}
			}

			String url = null;
            StringBuffer sb = new StringBuffer(MCloudRunTimeFeature.getUnionStorePluginApiNoFree());
            url = sb.toString();
	        
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("aliasName", aliasName);
			headers.put("appVCode", appVCode);
			headers.put("os", os);
			headers.put("reqStoreType", reqStoreType);
			headers.put("device", device);
			headers.put("lang", lang);
			headers.put("keyWords", keyWords);
			// Numeric paging values travel as decimal strings in headers, like every other
			// parameter.
			headers.put("pageSize", "" + pageSize);
			headers.put("curPage", "" + curPage);
			
			try {
				// Exceptions are logged and turned into null, which getBundleList treats as no
				// result.
				return httpGet(application.getAndroidContext(), url, headers);
			} catch (Exception e) {
				application.getLogTool().e(TAG, "getBundleList have an exception:", e);
			}
		} else {
			application.getLogTool().e(TAG, "getBundleList error: params is null or empty");
		}
		
		return null;
	}
    
	/**
	 * Debug helper that writes each response header name followed by each of its values.
	 */
	private static void dumpHeader(Map<String, List<String>> header) {
		if (header != null && !header.isEmpty()) {
			Set<String> keySet = header.keySet();
			for (String key : keySet) {
				List<String> value = header.get(key);
				Log.i(TAG, "dumpHeader: " + key + "========================");
				if (value != null) {
					for (String v : value) {
						Log.i(TAG, "dumpHeader:     " + v);
					}
				}
			}
		} else {
			Log.i(TAG, "dumpHeader: null or empty");
		}
	}
	
	/**
	 * 采用get的方法去请求数据
	 * 对于header，返回的格式为Map<String(key), List<String>(value)>
	 */
	private static Map<String, Object> httpGet(Context context, String url, HashMap<String, String> headers) throws Exception {
		if (DEBUG && headers != null) {
			Set<Map.Entry<String, String>> entry = headers.entrySet();
			for (Map.Entry<String, String> item : entry) {
				Log.i(TAG, "header: " + item.getKey() + ":" + item.getValue());
			}
		}

        NetworkBundle netWorkBundle = NetworkBundle.Proxy.asInterface();
        return netWorkBundle.httpGet(context, url, null, true, false, headers);
	}

	/**
	 * 下载微包或应用
	 * @param url 下载url
	 * @param downloadFolder 下载至的本地位置
	 * @param callback 下载回调接口方法
	 * @return 参考DownloadBundle的multiDownloadFile
	 */
    public static String downloadBundle(final String key, String url, String downloadFolder, final IMBusAccessCallback callback) {
		Application app = Plugin.getContainerApplication();
		MCloudRunTime application = null;
		if (app != null && app instanceof MCloudRunTime) {
			application = (MCloudRunTime) app;
		}
		
		try {
		      // A final copy is needed because the anonymous stub below can only capture final
		      // locals.
		      final MCloudRunTime application2 = application;
		        
		        IMBusAccessCallback.Stub downloadBusAccessCallback = new IMBusAccessCallback.Stub() {
		            @Override
		            public void onResult(CallbackResults callResults) throws RemoteException {
		                // Two callback shapes are handled. One is a Map in params[0] with "code"
		                // and a "result" sub-map. The other is positional: Integer code, Long
		                // progress, Long total and String path.
		                Object[] params = callResults.getResults();
		                try {
		            	        long progress = -1;
		            	        long total = -1;
		            	        String filePath = null;
		            	        // Used when the map form has no "code" key. It matches neither
		            	        // "MDD00" nor "MDD01", so it is reported as failure.
		            	        String resultCode = "MDD05";

		            	        boolean newDownloadBundle = false;

		            	        if (params[0] instanceof Map) {
		            	        	newDownloadBundle = true;
		            	        	Map map = (Map)params[0];
		            	        	if (map.containsKey("result")) {
		            	            Map<String, Object> resultMap = (Map<String, Object>)map.get("result");
		            	            if (resultMap.containsKey("currentFileSize")) {
		          					progress = (Long)(resultMap.get("currentFileSize"));
		          				}
		          				if (resultMap.containsKey("fileSize")) {
		          					total = (Long)(resultMap.get("fileSize"));
		          				}
		          				if (resultMap.containsKey("savePath")) {
		          					filePath = (String)(resultMap.get("savePath"));
		          				}
		          			}
		          			if (map.containsKey("code")) {
		          				resultCode = (String)map.get("code");
		          			}
		            	        } else {
		            	        	newDownloadBundle = false;
		            	        	resultCode = String.valueOf((Integer)params[0]);
		            	            progress = (Long)params[1];
		            	            total = (Long)params[2];
		            	            filePath = (String)params[3];
		            	        }

		                // Map form: "MDD00" forwards progress with no path and code 0, "MDD01"
		                // forwards the saved path with code 0, and any other code forwards -1, -1,
		                // null with code 1.
		                if(newDownloadBundle) {
			                if("MDD00".equals(resultCode)) {
			                		callDownloadResult(application2, progress, total, null, 0, callback);
			                }else if("MDD01".equals(resultCode)) {
			                		callDownloadResult(application2, -1, -1, filePath, 0, callback);
			                } else {
			                		//errorCode
			                		application2.getLogTool().e(TAG, "download fail: " + key);
			                		callDownloadResult(application2, -1, -1, null, 1, callback);
			                }
		                } else {
		                    // Positional form: progress or total of -1 with code 0 means the
		                    // download finished, so only the path is sent. For example, code 0
		                    // with progress 512 and total 1024 forwards (512, 1024, null, 0). Code
		                    // 3 with progress -1 logs the failure, then forwards (-1, -1, null,
		                    // 3).
		                    if (progress == -1 || total == -1) {
		                        if (Integer.valueOf(resultCode) == 0) {
		                        		callDownloadResult(application2, -1, -1, filePath, 0, callback);
		                        		return;
		                        } else {
		                             application2.getLogTool().e(TAG, "download fail: " + key);
		                        }
		                    }
		            	        callDownloadResult(application2, progress, total, null, Integer.valueOf(resultCode), callback);
		                }
		                } catch (Exception e) {
		                    application2.getLogTool().e(TAG, "download have an exception: ", e);
		                    callDownloadResult(application2, -1, -1, null, 1, callback);
		                }
		                
		            }
		        };
		        DownloadBundle service = DownloadBundle.Proxy.asInterface();
		        return service.multiDownloadFile(application.getAndroidContext(), url, true, downloadFolder, 1, 0, null, null, downloadBusAccessCallback);
		} catch (Exception e2) {
		    application.getLogTool().e(TAG, "download have an exception: ", e2);
		    callDownloadResult(application, -1, -1, null, 1, callback);
		}
		
		return "";
	}
    
    /**
     * Packs the four values into CallbackResults in the order progress, total, path, code. Nothing
     * happens for a null callback, and a RemoteException is logged rather than rethrown.
     */
    private static void callDownloadResult(MCloudRunTime application, long progress, long total, String filePath, int resultCode, IMBusAccessCallback callback) {
    	if (callback != null) {
			CallbackResults results = new CallbackResults(progress, total, filePath, resultCode);
			try {
			    callback.onResult(results);
			} catch (RemoteException e1) {
			    application.getLogTool().e(TAG, "download have an RemoteException: ", e1);
			}
		}
    }
}
