/*
 * Declares a network service contract and a singleton Proxy that implements it by forwarding every
 * call over MBusAccess to the service registered under the alias "NetworkBundle". The contract
 * covers login and logout, HTTP get/post/put/delete/form calls, the edm upload and post calls,
 * file uploads, stream-to-string conversion, connectivity checks and network and speed monitor
 * registration. Each operation comes as a blocking method and an Async method that takes a
 * Callback. Many also have ForJS forms that replace the Android Context with an IBinder and a
 * ParcelableContext. Blocking proxy methods call callServiceSync, cast the returned Object and
 * turn any exception into a log entry plus a null or false result. Async methods call callService
 * with the callback and let exceptions reach the caller.
 */
package com.huawei.hae.mcloud.rt.bundle.midl;

import android.content.Context;
import android.os.IBinder;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.mbus.access.BusAccessException;
import com.huawei.hae.mcloud.rt.mbus.access.Callback;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.hae.mcloud.rt.mbus.access.ParcelableContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络访问接口
 */
public interface NetworkBundle {
	/**
	 * Callback shape that reports an operation name, an error flag and a result in a single call;
	 * the Proxy's async methods take the bus's Callback type, not this one.
	 */
	public interface ResultCallback {
		/**
		 * result is typed as Object, so a receiver has to cast it according to name and the error
		 * flag.
		 */
		public void callResult(String name, boolean error, Object result); 
	}

	// 登录接口
	public HashMap<String, Object> login(
			Context mContext, String loginUrl,
			Map<String, String> propsMap, Map<String, Object> xmlBodyMap)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * Non-blocking form of login with the same parameters, prefixed by a Callback that receives
	 * the HashMap; the Proxy sends it under the same bus name "login" as the blocking form.
	 */
	public void loginAsync(Callback<HashMap<String, Object>> resultCallback, Context mContext, String loginUrl,
			Map<String, String> propsMap, Map<String, Object> xmlBodyMap)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;
	
	// 注销接口
	public HashMap<String, Object> logout(
			Context mContext, String loginUrl,
			Map<String, String> propsMap, Map<String, Object> xmlBodyMap)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * The fourth parameter is named logout here but loginUrl in the Proxy; only its position
	 * matters, because the Proxy forwards arguments in order under the bus name "logout".
	 */
	public void logoutAsync(
			Callback<HashMap<String, Object>> resultCallback, Context mContext, String logout,
			Map<String, String> propsMap, Map<String, Object> xmlBodyMap)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * apiName and param are forwarded unchanged; the Proxy boxes needLogin and isJson to Boolean
	 * before the bus call, and body travels as a plain String.
	 */
	public HashMap<String, Object> httpPost(Context mContext,String apiName, String param,boolean needLogin,boolean isJson, Map<String, String> propMap, String body)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * Takes the same arguments as httpPost behind a leading Callback; the result map arrives
	 * through the callback instead of a return value.
	 */
	public void httpPostAsync(
			Callback<HashMap<String, Object>> resultCallback, Context mContext,String apiName, String param,boolean needLogin,boolean isJson, Map<String, String> propMap, String body)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * JS接口方法
	 */
	public HashMap<String, Object> httpPostForJS(String apiName,String param,boolean needLogin,boolean isJson,Object propMapObject,String body,IBinder iCallBackBinder,ParcelableContext context )
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * JS forms take propMapObject as a plain Object instead of a Map, and take the caller's
	 * IBinder and ParcelableContext instead of an Android Context; the Proxy appends those two at
	 * the end of the argument list.
	 */
	public void httpPostForJSAsync(Callback<HashMap<String, Object>> resultCallback, String apiName,String param,boolean needLogin,boolean isJson,Object propMapObject,String body,IBinder iCallBackBinder,ParcelableContext context)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * Has no body parameter: the GET call carries only apiName, param, the two flags and propMap.
	 */
	public HashMap<String, Object> httpGet(Context mContext,String apiName, String param,boolean needLogin,boolean isJson,Map<String, String> propMap)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * Callback-first form of httpGet; the Proxy reuses the bus name "httpGet".
	 */
	public void httpGetAsync(
			Callback<HashMap<String, Object>> resultCallback, Context mContext,String apiName, String param,boolean needLogin,boolean isJson,Map<String, String> propMap)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * JS接口方法
	 */
	public HashMap<String, Object> httpGetForJS(String apiName, String param,boolean needLogin,boolean isJson,Object propMapObject,IBinder iCallBackBinder,ParcelableContext context)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * JS form of httpGetAsync; like httpGetForJS it has no body argument, and the callback goes
	 * right after the bus name "httpGetForJS".
	 */
	public void httpGetForJSAsync(Callback<HashMap<String, Object>> resultCallback,String apiName,String param,boolean needLogin,boolean isJson,Object propMapObject,IBinder iCallBackBinder,ParcelableContext context)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * Same parameter list as httpPost; only the bus name "httpPut" differs in the Proxy.
	 */
	public HashMap<String, Object> httpPut(Context mContext,String apiName, String param,boolean needLogin,boolean isJson, Map<String, String> propMap, String body)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * Callback-first form of httpPut; propMap comes before body, matching the blocking form.
	 */
	public void httpPutAsync(
			Callback<HashMap<String, Object>> resultCallback, Context mContext,String apiName, String param,boolean needLogin,boolean isJson,Map<String, String> propMap,  String body)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * JS接口方法
	 */
	public HashMap<String, Object> httpPutForJS(String apiName,String param,boolean needLogin,boolean isJson,Object propMapObject,String body,IBinder iCallBackBinder,ParcelableContext context)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * JS form of httpPutAsync; body stays a String, while propMapObject is untyped.
	 */
	public void httpPutForJSAsync(Callback<HashMap<String, Object>> resultCallback,String apiName,String param,boolean needLogin,boolean isJson,Object propMapObject,String body,IBinder iCallBackBinder,ParcelableContext context)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * Like httpGet it carries no body, only the query-style apiName and param, the flags and
	 * propMap.
	 */
	public HashMap<String, Object> httpDelete(Context mContext,String apiName, String param,boolean needLogin,boolean isJson,Map<String, String> propMap)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * Callback-first form of httpDelete under the bus name "httpDelete".
	 */
	public void httpDeleteAsync(
			Callback<HashMap<String, Object>> resultCallback, Context mContext,String apiName, String param,boolean needLogin,boolean isJson,Map<String, String> propMap)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * JS接口方法
	 */
	public HashMap<String, Object> httpDeleteForJS(String apiName,String param,boolean needLogin,boolean isJson,Object propMapObject,IBinder iCallBackBinder,ParcelableContext context)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * JS form of httpDeleteAsync; the argument order is apiName, param, flags, propMapObject,
	 * binder, context.
	 */
	public void httpDeleteForJSAsync(Callback<HashMap<String, Object>> resultCallback, String apiName,String param,boolean needLogin,boolean isJson,Object propMapObject,IBinder iCallBackBinder,ParcelableContext context)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * Differs from httpPost in that body is a Map of String to Object instead of a String.
	 */
	public HashMap<String, Object> httpForm(Context mContext,String apiName, String param,boolean needLogin,boolean isJson, Map<String, String> propMap, Map<String, Object> body)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * Callback-first form of httpForm; the body map is forwarded as one argument.
	 */
	public void httpFormAsync(
			Callback<HashMap<String, Object>> resultCallback, Context mContext,String apiName, String param,boolean needLogin,boolean isJson,Map<String, String> propMap,  Map<String, Object> body)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * JS接口方法
	 */
	public HashMap<String, Object> httpFormForJS(String apiName,String param,boolean needLogin,boolean isJson,Object propMapObject,Object body,IBinder iCallBackBinder,ParcelableContext context)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * In the JS form both propMapObject and body are plain Objects, so any structure checks happen
	 * in the service.
	 */
	public void httpFormForJSAsync(Callback<HashMap<String, Object>> resultCallback, String apiName, String param,boolean needLogin,boolean isJson,Object propMapObject,Object body,IBinder iCallBackBinder,ParcelableContext context)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * Takes two long positions after body; the Proxy forwards them as boxed Long values in that
	 * order.
	 */
	public HashMap<String, Object> edmUpload(Context mContext,String loginUrl, Map<String, String> propsMap,
			Map<String, Object> body,long beginingPosition
			,long finishPosition)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * Callback-first form of edmUpload; the same two positions go last in the bus call.
	 */
	public void edmUploadAsync(
			Callback<HashMap<String, Object>> resultCallback,Context mContext,String loginUrl, Map<String, String> propsMap,
			Map<String, Object> body,long beginingPosition
			,long finishPosition)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * Takes a full edmServiceUrl instead of apiName and param, and an isEncrypt flag where the
	 * http methods have isJson.
	 */
	public HashMap<String, Object> edmHttpPost(Context mContext,String edmServiceUrl,boolean needLogin, boolean isEncrypt, Map<String, String> propMap, String body)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * Callback-first form of edmHttpPost; needLogin and isEncrypt are boxed in that order.
	 */
	public void edmHttpPostAsync(
			Callback<HashMap<String, Object>> resultCallback, Context mContext,String edmServiceUrl,boolean needLogin, boolean isEncrypt, Map<String, String> propMap, String body)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * needLogin comes after propMap here, unlike in the http methods, and the files array is
	 * forwarded as one argument.
	 */
	public HashMap<String, Object> uploadFile(Context mContext,String uploadUrl, Map<String, String> propMap,boolean needLogin,File[] files)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * Callback-first form of uploadFile with the same argument order.
	 */
	public void uploadFileAsync(
			Callback<HashMap<String, Object>> resultCallback, Context mContext,String uploadUrl, Map<String, String> propMap, boolean needLogin,File[] files)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException;

	/**
	 * The throws clause leaves out UnknownHostException, which is a subclass of IOException and so
	 * is still covered.
	 */
	public HashMap<String, Object> uploadBigDataFile(Context mContext,String uploadUrl, Map<String, String> propMap,boolean needLogin,File[] file)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException;

	/**
	 * Callback-first form of uploadBigDataFile; the array parameter is named file but is forwarded
	 * exactly like files.
	 */
	public void uploadBigDataFileAsync(
			Callback<HashMap<String, Object>> resultCallback,Context mContext,String uploadUrl, Map<String, String> propMap, boolean needLogin,File[] file)
			throws BusAccessException, KeyManagementException,
			NoSuchAlgorithmException, IOException, SecurityException;

	/**
	 * The conversion runs through the bus like the network calls: the stream and the encoding name
	 * are forwarded as given and a String comes back.
	 */
	public String inputStream2String(InputStream is, String encoding) throws IOException;

	/**
	 * Async form of the conversion; the Proxy uses the bus name "inputStream2String", the same as
	 * the blocking form.
	 */
	public void inputStream2StringAsync(Callback<String> resultCallback, InputStream is, String encoding) throws IOException;

	/**
	 * 判断当前是否有网络
	 */
	boolean isNetworkAvailable(Context context);

	/**
	 * The Callback receives a boxed Boolean; the Proxy applies no false default here, unlike the
	 * blocking form.
	 */
	void isNetworkAvailableAsync(Callback<Boolean> resultCallback, Context context);

	/**
	 * 判断当前是否有网络
	 */
	boolean isNetworkAvailableForJS(IBinder iCallBackBinder, ParcelableContext context);

	/**
	 * JS form of isNetworkAvailableAsync; the answer arrives in the callback as a Boolean.
	 */
	void isNetworkAvailableForJSAsync(Callback<Boolean> resultCallback, IBinder iCallBackBinder, ParcelableContext context);
	
	
	/**
	 * Declares IllegalStateException, but the Proxy's blocking form catches every exception and
	 * returns false.
	 */
	boolean isMobileNetwork(Context mContext) throws IllegalStateException;

	/**
	 * Async form; any exception from callService propagates to the caller instead of being logged.
	 */
	void isMobileNetworkAsync(Callback<Boolean> resultCallback, Context mContext) throws IllegalStateException;

	/**
	 * JS form of isMobileNetwork; the Proxy also returns false on any failure.
	 */
	boolean isMobileNetworkForJS(IBinder iCallBackBinder, ParcelableContext context) throws IllegalStateException;

	/**
	 * JS async form; the callback follows the bus name "isMobileNetworkForJS".
	 */
	void isMobileNetworkForJSAsync(Callback<Boolean> resultCallback, IBinder iCallBackBinder, ParcelableContext context) throws IllegalStateException;
	
	/**
	 * 获取当前可用的网络
	 */
	public int[] getAvailableNetwork(Context context);

	/**
	 * The Callback receives the int array that the blocking form would return.
	 */
	public void getAvailableNetworkAsync(Callback<int[]> resultCallback, Context context);

	/**
	 * 获取当前可用的网络
	 */
	public int[] getAvailableNetworkForJS(IBinder iCallBackBinder, ParcelableContext context);

	/**
	 * JS async form of getAvailableNetwork with the callback placed first.
	 */
	public void getAvailableNetworkForJSAsync(Callback<int[]> resultCallback, IBinder iCallBackBinder, ParcelableContext context);
	
	/**
	 * Registers the supplied listener Binder and returns a String; the remove methods accept a
	 * String monitorID, and the Proxy passes both through unchanged.
	 */
	public String addNetworkMonitor(Context mContext, IBinder iCallBack);

	/**
	 * Async registration; the returned String reaches resultCallback instead of the caller.
	 */
	public void addNetworkMonitorAsync(Callback<String> resultCallback, Context mContext, IBinder iCallBack);
	
	/**
	 * JS registration takes no separate listener argument, only the caller's binder and context.
	 */
	public String addNetworkMonitorForJS(IBinder iCallBackBinder, ParcelableContext context);

	/**
	 * Async form of addNetworkMonitorForJS.
	 */
	public void addNetworkMonitorForJSAsync(Callback<String> resultCallback, IBinder iCallBackBinder, ParcelableContext context);
	
	/**
	 * Returns nothing; in the Proxy a failure is only logged, so a caller cannot tell whether
	 * removal happened.
	 */
	public void removeNetworkMonitor(Context mContext, String monitorID);

	/**
	 * Callback<Void> only signals completion, since there is no result value.
	 */
	public void removeNetworkMonitorAsync(Callback<Void> resultCallback, Context mContext, String monitorID);
	
	/**
	 * monitorID comes first, ahead of the binder and context, in both this method and its bus
	 * call.
	 */
	public void removeNetworkMonitorForJS(String monitorID, IBinder iCallBackBinder, ParcelableContext context);

	/**
	 * Async JS removal; the argument order is callback, monitorID, binder, context.
	 */
	public void removeNetworkMonitorForJSAsync(Callback<Void> resultCallback, String monitorID, IBinder iCallBackBinder, ParcelableContext context);
	
	/**
	 * Takes only the context; in the Proxy nothing identifies which monitors are removed beyond
	 * what the service keeps for that context.
	 */
	public void removeAllNetworkMonitor(Context mContext);

	/**
	 * Async form of removeAllNetworkMonitor with a completion-only callback.
	 */
	public void removeAllNetworkMonitorAsync(Callback<Void> resultCallback, Context mContext);
	
	/**
	 * JS form of removeAllNetworkMonitor keyed by binder and context.
	 */
	public void removeAllNetworkMonitorForJS(IBinder iCallBackBinder, ParcelableContext context);

	/**
	 * Async JS form of removeAllNetworkMonitor.
	 */
	public void removeAllNetworkMonitorForJSAsync(Callback<Void> resultCallback, IBinder iCallBackBinder, ParcelableContext context);
	
	/**
	 * Mirrors addNetworkMonitor for the speed monitors under separate bus names, so ids from one
	 * family are forwarded only to the matching remove methods here.
	 */
	public String addNetworkSpeedMonitor(Context mContext, IBinder iCallBack);

	/**
	 * Async speed-monitor registration; the String result goes to the callback.
	 */
	public void addNetworkSpeedMonitorAsync(Callback<String> resultCallback, Context mContext, IBinder iCallBack);
	
	/**
	 * JS speed-monitor registration using only the binder and context.
	 */
	public String addNetworkSpeedMonitorForJS(IBinder iCallBackBinder, ParcelableContext context);

	/**
	 * Async form of addNetworkSpeedMonitorForJS.
	 */
	public void addNetworkSpeedMonitorForJSAsync(Callback<String> resultCallback, IBinder iCallBackBinder, ParcelableContext context);
	
	/**
	 * Removes one speed monitor by the String passed as monitorID; in the Proxy failures are
	 * logged, not thrown.
	 */
	public void removeNetworkSpeedMonitor(Context mContext, String monitorID);

	/**
	 * Async single speed-monitor removal with a Void callback.
	 */
	public void removeNetworkSpeedMonitorAsync(Callback<Void> resultCallback, Context mContext, String monitorID);
	
	/**
	 * As with the network monitors, monitorID precedes the binder and context.
	 */
	public void removeNetworkSpeedMonitorForJS(String monitorID, IBinder iCallBackBinder, ParcelableContext context);

	/**
	 * Async JS form of removeNetworkSpeedMonitorForJS.
	 */
	public void removeNetworkSpeedMonitorForJSAsync(Callback<Void> resultCallback, String monitorID, IBinder iCallBackBinder, ParcelableContext context);
	
	/**
	 * Removes all speed monitors associated with the given context.
	 */
	public void removeAllNetworkSpeedMonitor(Context mContext);

	/**
	 * Async form of removeAllNetworkSpeedMonitor.
	 */
	public void removeAllNetworkSpeedMonitorAsync(Callback<Void> resultCallback, Context mContext);
	
	/**
	 * JS form of removeAllNetworkSpeedMonitor.
	 */
	public void removeAllNetworkSpeedMonitorForJS(IBinder iCallBackBinder, ParcelableContext context);

	/**
	 * Async JS form of removeAllNetworkSpeedMonitorForJS.
	 */
	public void removeAllNetworkSpeedMonitorForJSAsync(Callback<Void> resultCallback, IBinder iCallBackBinder, ParcelableContext context);
	/**
	 * NetworkBundle服务的代理实现
	 *
	 */
	public class Proxy implements NetworkBundle {

		/**
		 * Created eagerly when Proxy is initialised; the constructor is private and Proxy holds no
		 * other mutable fields, so every caller of asInterface shares this one instance.
		 */
		private static final Proxy sProxy = new Proxy();

		/**
		 * Copied from SERVICES_ALISA, a compile-time constant, so its value is already fixed even
		 * though the constant is declared at the end of the interface; every bus call in Proxy
		 * addresses this alias.
		 */
		private final String mServicesAlias = SERVICES_ALISA;
		
		/**
		 * 代理对象单例模式
		 * 
		 * @return 代理对象
		 */
		public static Proxy asInterface() {
			// Always the same instance, so holding on to it and calling asInterface again are
			// equivalent.
			return sProxy;
		}

		/**
		 * 私有构造函数
		 */
		private Proxy() {
		}

		/**
		 * 接口方法
		 */
		@Override
		public HashMap<String, Object> login(
				Context mContext, String loginUrl,
				Map<String, String> propsMap, Map<String, Object> xmlBodyMap)
				throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// Stays null if the bus call throws or the service itself returns null; callers cannot
			// tell these apart and must check for null.
			HashMap<String, Object> result = null;
			try {
				// The cast is unchecked in its type parameters: a non-HashMap result throws
				// ClassCastException, which is caught below, while wrong key or value types show
				// up only when entries are read.
				result = (HashMap<String, Object>) MBusAccess.getInstance().callServiceSync(mServicesAlias, "login", mContext, loginUrl, propsMap, xmlBodyMap);
			} catch (Exception e) {
				// Catches checked and runtime exceptions alike, and logs only the simple class
				// name and the message, not the stack trace.
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * 异步的接口方法
		 */
		@Override
		public void loginAsync(
				Callback<HashMap<String, Object>> resultCallback, Context mContext, String loginUrl,
				Map<String, String> propsMap, Map<String, Object> xmlBodyMap)
				throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// No try/catch here: anything thrown by callService reaches the caller, and the result
			// map is handed to resultCallback by MBusAccess.
			MBusAccess.getInstance().callService(mServicesAlias, "login", resultCallback, mContext, loginUrl, propsMap, xmlBodyMap);
		}
		
		/**
		 * 接口方法
		 */
		@Override
		public HashMap<String, Object> logout(
				Context mContext, String loginUrl,
				Map<String, String> propsMap, Map<String, Object> xmlBodyMap)
				throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// null is returned when the call fails as well as when the service returns null.
			HashMap<String, Object> result = null;
			try {
				// Forwards exactly the login argument shape, with the URL in the second position,
				// under the bus name "logout".
				result = (HashMap<String, Object>) MBusAccess.getInstance().callServiceSync(mServicesAlias, "logout", mContext, loginUrl, propsMap, xmlBodyMap);
			} catch (Exception e) {
				// Failures are swallowed after logging, so none of the checked exceptions declared
				// by this method reach the caller.
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * 异步的接口方法
		 */
		@Override
		public void logoutAsync(
				Callback<HashMap<String, Object>> resultCallback, Context mContext, String loginUrl,
				Map<String, String> propsMap, Map<String, Object> xmlBodyMap)
				throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// Shares the bus name "logout" with the blocking form; what differs is callService
			// with a callback instead of callServiceSync.
			MBusAccess.getInstance().callService(mServicesAlias, "logout", resultCallback, mContext, loginUrl, propsMap, xmlBodyMap);
		}
		/**
		 * 接口方法
		 */
		@Override
		public HashMap<String, Object> httpPost(Context mContext,String apiName, String param, boolean needLogin,boolean isJson, Map<String, String> propMap, String body)
				throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// Left null on any failure, including a ClassCastException from the cast.
			HashMap<String, Object> result = null;
			try {
				// needLogin and isJson are boxed explicitly; the argument order context, apiName,
				// param, needLogin, isJson, propMap, body is exactly the order sent over the bus.
				result = (HashMap<String, Object>) MBusAccess.getInstance().callServiceSync(mServicesAlias, "httpPost", mContext, apiName, param, Boolean.valueOf(needLogin), Boolean.valueOf(isJson), propMap, body);
			} catch (Exception e) {
				// Logging replaces propagation, so a network error and an empty service reply both
				// reach the caller as null.
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * 异步的接口方法
		 */
		@Override
		public void httpPostAsync(
				Callback<HashMap<String, Object>> resultCallback, Context mContext,String apiName, String param, boolean needLogin,boolean isJson, Map<String, String> propMap, String body)
				throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// The callback sits between the bus name and the arguments, and the arguments keep the
			// same order as in the blocking httpPost.
			MBusAccess.getInstance().callService(mServicesAlias, "httpPost", resultCallback, mContext,apiName,  param, Boolean.valueOf(needLogin), Boolean.valueOf(isJson), propMap, body);
		}

		/**
		 * JS接口方法
		 */
		@Override
		public HashMap<String, Object> httpPostForJS(String apiName, String param, boolean needLogin, boolean isJson, Object propMapObject, String body, IBinder iCallBackBinder, ParcelableContext context)
				throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// null on failure, as with the non-JS form.
			HashMap<String, Object> result = null;
			try {
				// There is no Context; the bus name carries the ForJS suffix, so the service
				// receives it under a name distinct from "httpPost", with the binder and context
				// appended last.
				result = (HashMap<String, Object>) MBusAccess.getInstance().callServiceSync(mServicesAlias, "httpPostForJS", apiName, param, Boolean.valueOf(needLogin), Boolean.valueOf(isJson), propMapObject, body, iCallBackBinder, context);
			} catch (Exception e) {
				// Any exception, including a failed unboxing or cast, is logged here and turned
				// into a null result.
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * 异步的JS接口方法
		 */
		@Override
		public void httpPostForJSAsync(
				Callback<HashMap<String, Object>> resultCallback, String apiName, String param, boolean needLogin, boolean isJson, Object propMapObject, String body, IBinder iCallBackBinder, ParcelableContext context)
				throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// Async JS post; exceptions from callService propagate because there is no catch.
			MBusAccess.getInstance().callService(mServicesAlias, "httpPostForJS", resultCallback, apiName, param, Boolean.valueOf(needLogin), Boolean.valueOf(isJson), propMapObject, body, iCallBackBinder, context);
		}

		/**
		 * 接口方法
		 */
		@Override
		public HashMap<String, Object> httpGet(Context mContext,String apiName, String param, boolean needLogin,boolean isJson, Map<String, String> propMap)
				throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// Holds the reply map, or null if anything below throws.
			HashMap<String, Object> result = null;
			try {
				// Sends six arguments; there is no body for GET.
				result = (HashMap<String, Object>) MBusAccess.getInstance().callServiceSync(mServicesAlias, "httpGet", mContext,apiName,  param, Boolean.valueOf(needLogin), Boolean.valueOf(isJson), propMap);
			} catch (Exception e) {
				// A failed GET is visible to the caller only as a null return plus this log line.
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * 异步的接口方法
		 */
		@Override
		public void httpGetAsync(
				Callback<HashMap<String, Object>> resultCallback, Context mContext,String apiName, String param, boolean needLogin,boolean isJson, Map<String, String> propMap)
				throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// Async GET reusing the bus name "httpGet".
			MBusAccess.getInstance().callService(mServicesAlias, "httpGet", resultCallback, mContext, apiName, param, Boolean.valueOf(needLogin), Boolean.valueOf(isJson), propMap);
		}

		/**
		 * JS接口方法
		 */
		@Override
		public HashMap<String, Object> httpGetForJS(String apiName, String param, boolean needLogin, boolean isJson, Object propMapObject, IBinder iCallBackBinder, ParcelableContext context)
				throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// null unless the JS GET succeeds with a HashMap reply.
			HashMap<String, Object> result = null;
			try {
				// propMapObject is forwarded as an untyped Object, followed by the binder and
				// context.
				result = (HashMap<String, Object>) MBusAccess.getInstance().callServiceSync(mServicesAlias, "httpGetForJS", apiName, param, Boolean.valueOf(needLogin), Boolean.valueOf(isJson), propMapObject, iCallBackBinder, context);
			} catch (Exception e) {
				// Same catch-all handling as the other blocking methods.
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * 异步的JS接口方法
		 */
		@Override
		public void httpGetForJSAsync(
				Callback<HashMap<String, Object>> resultCallback, String apiName, String param, boolean needLogin, boolean isJson, Object propMapObject, IBinder iCallBackBinder, ParcelableContext context)
				throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// Async JS GET; argument order matches httpGetForJS after the callback.
			MBusAccess.getInstance().callService(mServicesAlias, "httpGetForJS", resultCallback, apiName, param, Boolean.valueOf(needLogin), Boolean.valueOf(isJson), propMapObject, iCallBackBinder, context);
		}


		/**
		 * 接口方法
		 */
		@Override
		public HashMap<String, Object> httpPut(Context mContext,String apiName, String param, boolean needLogin,boolean isJson, Map<String, String> propMap, String body)
				throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// Reply holder that defaults to null.
			HashMap<String, Object> result = null;
			try {
				// Same argument order as httpPost, under the bus name "httpPut".
				result = (HashMap<String, Object>) MBusAccess.getInstance().callServiceSync(mServicesAlias, "httpPut", mContext,apiName, param, Boolean.valueOf(needLogin), Boolean.valueOf(isJson),propMap, body);
			} catch (Exception e) {
				// Errors are logged and swallowed, so the caller sees null.
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * 异步的接口方法
		 */
		@Override
		public void httpPutAsync(
				Callback<HashMap<String, Object>> resultCallback, Context mContext,String apiName, String param, boolean needLogin,boolean isJson, Map<String, String> propMap,  String body)
				throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// Async PUT; propMap and body keep their blocking-form positions.
			MBusAccess.getInstance().callService(mServicesAlias, "httpPut", resultCallback, mContext, apiName, param, Boolean.valueOf(needLogin), Boolean.valueOf(isJson), propMap,  body);
		}

		/**
		 * JS接口方法
		 */
		@Override
		public HashMap<String, Object> httpPutForJS(String apiName, String param, boolean needLogin, boolean isJson, Object propMapObject, String body, IBinder iCallBackBinder, ParcelableContext context)
				throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// null on failure.
			HashMap<String, Object> result = null;
			try {
				// Body is a String, placed between propMapObject and the binder.
				result = (HashMap<String, Object>) MBusAccess.getInstance().callServiceSync(mServicesAlias, "httpPutForJS", apiName, param, Boolean.valueOf(needLogin), Boolean.valueOf(isJson), propMapObject, body, iCallBackBinder, context);
			} catch (Exception e) {
				// Catch-all log that leaves result as null.
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * 异步的JS接口方法
		 */
		@Override
		public void httpPutForJSAsync(
				Callback<HashMap<String, Object>> resultCallback, String apiName, String param, boolean needLogin, boolean isJson, Object propMapObject, String body, IBinder iCallBackBinder, ParcelableContext context)
				throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// Async JS PUT forwarded without any exception handling.
			MBusAccess.getInstance().callService(mServicesAlias, "httpPutForJS", resultCallback, apiName, param, Boolean.valueOf(needLogin), Boolean.valueOf(isJson), propMapObject, body, iCallBackBinder, context);
		}

		/**
		 * 接口方法
		 */
		@Override
		public HashMap<String, Object> httpDelete(Context mContext,String apiName, String param, boolean needLogin,boolean isJson, Map<String, String> propMap)
				throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// Reply holder for DELETE, null on failure.
			HashMap<String, Object> result = null;
			try {
				// Like GET, no body is sent.
				result = (HashMap<String, Object>) MBusAccess.getInstance().callServiceSync(mServicesAlias, "httpDelete", mContext, apiName, param, Boolean.valueOf(needLogin), Boolean.valueOf(isJson), propMap);
			} catch (Exception e) {
				// Failures become a null return after logging.
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * 异步的接口方法
		 */
		@Override
		public void httpDeleteAsync(
				Callback<HashMap<String, Object>> resultCallback, Context mContext,String apiName, String param, boolean needLogin,boolean isJson, Map<String, String> propMap)
				throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// Async DELETE under the bus name "httpDelete".
			MBusAccess.getInstance().callService(mServicesAlias, "httpDelete", resultCallback, mContext, apiName, param, Boolean.valueOf(needLogin), Boolean.valueOf(isJson), propMap);
		}

		/**
		 * JS接口方法
		 */
		@Override
		public HashMap<String, Object> httpDeleteForJS(String apiName, String param, boolean needLogin, boolean isJson, Object propMapObject, IBinder iCallBackBinder, ParcelableContext context)
				throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// null unless the JS DELETE returns a HashMap.
			HashMap<String, Object> result = null;
			try {
				// Sends apiName, param, boxed flags, propMapObject, binder and context in that
				// order.
				result = (HashMap<String, Object>) MBusAccess.getInstance().callServiceSync(mServicesAlias, "httpDeleteForJS", apiName, param, Boolean.valueOf(needLogin), Boolean.valueOf(isJson), propMapObject, iCallBackBinder, context);
			} catch (Exception e) {
				// Catch-all logging for the JS DELETE.
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * 异步的JS接口方法
		 */
		@Override
		public void httpDeleteForJSAsync(
				Callback<HashMap<String, Object>> resultCallback, String apiName, String param, boolean needLogin, boolean isJson, Object propMapObject, IBinder iCallBackBinder, ParcelableContext context)
				throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// Async JS DELETE; nothing is caught here.
			MBusAccess.getInstance().callService(mServicesAlias, "httpDeleteForJS", resultCallback, apiName, param, Boolean.valueOf(needLogin), Boolean.valueOf(isJson), propMapObject, iCallBackBinder, context);
		}

		/**
		 * 接口方法
		 */
		@Override
		public HashMap<String, Object> httpForm(Context mContext,String apiName, String param, boolean needLogin,boolean isJson, Map<String, String> propMap, Map<String, Object> body)
				throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// Reply holder for the form call.
			HashMap<String, Object> result = null;
			try {
				// The body map is forwarded as a single argument after propMap.
				result = (HashMap<String, Object>) MBusAccess.getInstance().callServiceSync(mServicesAlias, "httpForm", mContext,apiName, param, Boolean.valueOf(needLogin), Boolean.valueOf(isJson),propMap,  body);
			} catch (Exception e) {
				// Exceptions are logged; the caller gets null.
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * 异步的接口方法
		 */
		@Override
		public void httpFormAsync(Callback<HashMap<String, Object>> resultCallback, Context mContext, String apiName,
				String param, boolean needLogin, boolean isJson, Map<String, String> propMap, Map<String, Object> body)
				throws BusAccessException, KeyManagementException, NoSuchAlgorithmException, IOException,
				SecurityException, UnknownHostException {
			// Async form call with the same argument order as httpForm.
			MBusAccess.getInstance().callService(mServicesAlias, "httpForm", resultCallback, mContext, apiName, param, Boolean.valueOf(needLogin), Boolean.valueOf(isJson), propMap, body);
		}

		/**
		 * JS接口方法
		 */
		@Override
		public HashMap<String, Object> httpFormForJS(String apiName, String param, boolean needLogin, boolean isJson,
				Object propMapObject, Object body, IBinder iCallBackBinder, ParcelableContext context)
				throws BusAccessException, KeyManagementException, NoSuchAlgorithmException, IOException,
				SecurityException, UnknownHostException {
			// null on failure.
			HashMap<String, Object> result = null;
			try {
				// Both propMapObject and body are untyped Objects on this path.
				result = (HashMap<String, Object>) MBusAccess.getInstance().callServiceSync(mServicesAlias, "httpFormForJS", apiName, param, Boolean.valueOf(needLogin), Boolean.valueOf(isJson),propMapObject ,body, iCallBackBinder, context);
			} catch (Exception e) {
				// Catch-all logging for the JS form call.
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * 异步的JS接口方法
		 */
		@Override
		public void httpFormForJSAsync(
				Callback<HashMap<String, Object>> resultCallback, String apiName, String param, boolean needLogin, boolean isJson, Object propMapObject, Object body, IBinder iCallBackBinder, ParcelableContext context)
				throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// Async JS form call; exceptions propagate.
			MBusAccess.getInstance().callService(mServicesAlias, "httpFormForJS", resultCallback, apiName, param, Boolean.valueOf(needLogin), Boolean.valueOf(isJson), propMapObject, body, iCallBackBinder, context);
		}


		/**
		 * The two long positions are forwarded after body without any range check here, so any
		 * ordering or bounds rule between them is left to the service.
		 */
		@Override
		public HashMap<String, Object> edmUpload(Context mContext, String loginUrl, Map<String, String> propsMap,
				Map<String, Object> body,long beginingPosition
				,long finishPosition) throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// Stays null if the upload call throws.
			HashMap<String, Object> result = null;
			try {
				// beginingPosition and finishPosition are boxed into Long values by the bus call's
				// Object arguments, unlike the booleans elsewhere, which are boxed explicitly.
				result = (HashMap<String, Object>) MBusAccess.getInstance().callServiceSync(mServicesAlias, "edmUpload", mContext, loginUrl, propsMap, body,beginingPosition,finishPosition );
			} catch (Exception e) {
				// Logged and swallowed, like the other blocking calls.
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * Async upload; the same six arguments follow the callback.
		 */
		@Override
		public void edmUploadAsync(Callback<HashMap<String, Object>> resultCallback,Context mContext, String loginUrl, Map<String, String> propsMap,
				Map<String, Object> body,long beginingPosition
				,long finishPosition) throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// No catch, so a failure in callService reaches the caller.
			MBusAccess.getInstance().callService(mServicesAlias, "edmUpload", resultCallback, mContext, loginUrl, propsMap, body,beginingPosition,finishPosition );

		}

		/**
		 * Forwards the URL, the boxed needLogin and isEncrypt flags, propMap and body in that
		 * order.
		 */
		@Override
		public HashMap<String, Object> edmHttpPost(Context mContext, String edmServiceUrl, boolean needLogin,
				boolean isEncrypt, Map<String, String> propMap, String body) throws BusAccessException,
				KeyManagementException, NoSuchAlgorithmException, IOException, SecurityException,
				UnknownHostException {
			// Reply holder, null on failure.
			HashMap<String, Object> result = null;
			try {
				// isEncrypt takes the slot that isJson has in the http calls.
				result = (HashMap<String, Object>) MBusAccess.getInstance().callServiceSync(mServicesAlias, "edmHttpPost", mContext, edmServiceUrl, Boolean.valueOf(needLogin), Boolean.valueOf(isEncrypt), propMap, body);
			} catch (Exception e) {
				// Errors become a null return.
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * Async edm post with the callback inserted after the bus name.
		 */
		@Override
		public void edmHttpPostAsync(Callback<HashMap<String, Object>> resultCallback, Context mContext,
				String edmServiceUrl, boolean needLogin, boolean isEncrypt, Map<String, String> propMap, String body)
				throws BusAccessException, KeyManagementException, NoSuchAlgorithmException, IOException,
				SecurityException, UnknownHostException {
			// Same argument order as the blocking edmHttpPost.
			MBusAccess.getInstance().callService(mServicesAlias, "edmHttpPost", resultCallback, mContext, edmServiceUrl, Boolean.valueOf(needLogin), Boolean.valueOf(isEncrypt), propMap, body);
		}

		/**
		 * The File array is passed through without any check, so an empty or null array is
		 * forwarded as is.
		 */
		@Override
		public HashMap<String, Object> uploadFile(Context mContext, String uploadUrl, Map<String, String> propMap,boolean needLogin,File[] files)
				throws BusAccessException, KeyManagementException, NoSuchAlgorithmException, IOException,
				SecurityException, UnknownHostException {
			// null if the upload fails or the reply is not a HashMap.
			HashMap<String, Object> result = null;
			try {
				// needLogin is boxed and placed before the files array.
				result = (HashMap<String, Object>) MBusAccess.getInstance().callServiceSync(mServicesAlias, "uploadFile", mContext, uploadUrl, propMap, Boolean.valueOf(needLogin),files);
			} catch (Exception e) {
				// Upload failures are visible only through the log and a null return.
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * Async upload; the argument order matches uploadFile.
		 */
		@Override
		public void uploadFileAsync(Callback<HashMap<String, Object>> resultCallback,Context mContext, String uploadUrl,
				Map<String, String> propMap, boolean needLogin,File[] files) throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException, UnknownHostException {
			// Exceptions from callService are not caught here.
			MBusAccess.getInstance().callService(mServicesAlias, "uploadFile", resultCallback, mContext, uploadUrl, propMap, Boolean.valueOf(needLogin),files);
		}

		/**
		 * Identical in shape to uploadFile but sent under the bus name "uploadBigDataFile".
		 */
		@Override
		public HashMap<String, Object> uploadBigDataFile(Context mContext, String uploadUrl, Map<String, String> propMap,boolean needLogin,
				File[] files) throws BusAccessException, KeyManagementException,
				NoSuchAlgorithmException, IOException, SecurityException {
			// Reply holder, null on failure.
			HashMap<String, Object> result = null;
			try {
				// Forwards context, URL, propMap, boxed needLogin and the files array.
				result = (HashMap<String, Object>) MBusAccess.getInstance().callServiceSync(mServicesAlias, "uploadBigDataFile", mContext, uploadUrl, propMap,Boolean.valueOf(needLogin), files);
			} catch (Exception e) {
				// Errors are logged and the caller receives null.
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * Async big-file upload; the array argument is named file here.
		 */
		@Override
		public void uploadBigDataFileAsync(Callback<HashMap<String, Object>> resultCallback,Context mContext,String uploadUrl,
				Map<String, String> propMap, boolean needLogin,File[] file)
				throws BusAccessException, KeyManagementException, NoSuchAlgorithmException, IOException,
				SecurityException {
			// Same bus name as the blocking form, with the callback inserted before the arguments.
			MBusAccess.getInstance().callService(mServicesAlias, "uploadBigDataFile", resultCallback, mContext, uploadUrl, propMap, Boolean.valueOf(needLogin),file);
		}

		/**
		 * The stream is handed to the bus rather than read here, so reading and closing it are up
		 * to the service.
		 */
		@Override
		public String inputStream2String(InputStream is, String encoding)
				throws IOException {
				// null if the conversion fails or the service returns null.
				String result = null;
			try {
				// A non-String reply throws ClassCastException, which the catch below turns into
				// null.
				result = (String) MBusAccess.getInstance().callServiceSync(mServicesAlias, "inputStream2String", is, encoding);
			} catch (Exception e) {
				// Although the method declares IOException, every exception is caught here, so
				// none of them reaches the caller.
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * Async conversion; no exception handling.
		 */
		@Override
		public void inputStream2StringAsync(Callback<String> resultCallback, InputStream is, String encoding)
				throws IOException {
			// The result String is delivered to resultCallback.
			MBusAccess.getInstance().callService(mServicesAlias, "inputStream2String", resultCallback, is, encoding);
		}
		
		/**
		 * 判断当前是否有网络
		 */
		@Override
		public boolean isNetworkAvailable(Context mContext) {
			// This method returns false on any failure instead of null.
			try {
				// Casting the Object reply to boolean unboxes it through Boolean: a null reply
				// throws NullPointerException and a non-Boolean throws ClassCastException, and
				// both are caught below.
				return (boolean) MBusAccess.getInstance().callServiceSync(mServicesAlias, "isNetworkAvailable", mContext);
			} catch (Exception e) {
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
				// false is the fallback, so a failed check cannot be told apart from having no
				// network.
				return false;
			}
		}

		/**
		 * Async check; the Boolean reaches the callback and no default is applied.
		 */
		@Override
		public void isNetworkAvailableAsync(Callback<Boolean> resultCallback, Context mContext) {
			MBusAccess.getInstance().callService(mServicesAlias, "isNetworkAvailable", resultCallback, mContext);
		}

		/**
		 * JS check: the same unboxing and false fallback as isNetworkAvailable.
		 */
		@Override
		public boolean isNetworkAvailableForJS(IBinder iCallBackBinder, ParcelableContext context) {
			try {
				// A null or non-Boolean reply fails the cast and ends in the catch.
				return (boolean) MBusAccess.getInstance().callServiceSync(mServicesAlias, "isNetworkAvailableForJS", iCallBackBinder, context);
			} catch (Exception e) {
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
				// Failure is reported as false.
				return false;
			}
		}

		/**
		 * Async JS check forwarded without handling.
		 */
		@Override
		public void isNetworkAvailableForJSAsync(Callback<Boolean> resultCallback, IBinder iCallBackBinder, ParcelableContext context) {
			MBusAccess.getInstance().callService(mServicesAlias, "isNetworkAvailableForJS", resultCallback, iCallBackBinder, context);
		}

		/**
		 * Unlike isNetworkAvailable, this method keeps the answer in a local variable that starts
		 * as false.
		 */
		@Override
		public boolean isMobileNetwork(Context mContext) throws IllegalStateException {
			// Stays false unless the unboxed reply is true.
			boolean result=false;
			try {
				// The same Boolean unboxing rule applies: a null or non-Boolean reply throws and
				// leaves result false.
				result=(boolean) MBusAccess.getInstance().callServiceSync(mServicesAlias, "isMobileNetwork", mContext);
			} catch (Exception e) {
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * Async mobile check; any IllegalStateException thrown by callService propagates.
		 */
		@Override
		public void isMobileNetworkAsync(Callback<Boolean> resultCallback, Context mContext) throws IllegalStateException {
			MBusAccess.getInstance().callService(mServicesAlias, "isMobileNetwork", resultCallback, mContext);
		}

		/**
		 * JS mobile check with a false default on failure.
		 */
		@Override
		public boolean isMobileNetworkForJS(IBinder iCallBackBinder, ParcelableContext context) throws IllegalStateException {
			boolean result=false;
			try {
				result=(boolean) MBusAccess.getInstance().callServiceSync(mServicesAlias, "isMobileNetworkForJS", iCallBackBinder, context);
			} catch (Exception e) {
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * Async JS mobile check; the callback receives the Boolean.
		 */
		@Override
		public void isMobileNetworkForJSAsync(Callback<Boolean> resultCallback, IBinder iCallBackBinder, ParcelableContext context) throws IllegalStateException {
			MBusAccess.getInstance().callService(mServicesAlias, "isMobileNetworkForJS", resultCallback, iCallBackBinder, context);
		}

		/**
		 * 获取当前可用的网络
		 */
		@Override
		public int[] getAvailableNetwork(Context mContext) {
			// null when the call fails; callers must check for it before indexing.
			int[] result = null;
			try {
				// A non-int[] reply fails the cast and ends with null.
				result = (int[]) MBusAccess.getInstance().callServiceSync(mServicesAlias, "getAvailableNetwork", mContext);
			} catch (Exception e) {
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * Async form; the array reaches the callback.
		 */
		@Override
		public void getAvailableNetworkAsync(Callback<int[]> resultCallback, Context mContext) {
			MBusAccess.getInstance().callService(mServicesAlias, "getAvailableNetwork", resultCallback, mContext);
		}

		/**
		 * 获取当前可用的网络
		 */
		@Override
		public int[] getAvailableNetworkForJS(IBinder iCallBackBinder, ParcelableContext context) {
			// JS form with the same null-on-failure rule.
			int[] result = null;
			try {
				result = (int[]) MBusAccess.getInstance().callServiceSync(mServicesAlias, "getAvailableNetworkForJS", iCallBackBinder, context);
			} catch (Exception e) {
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * Async JS form of getAvailableNetwork.
		 */
		@Override
		public void getAvailableNetworkForJSAsync(Callback<int[]> resultCallback, IBinder iCallBackBinder, ParcelableContext context) {
			MBusAccess.getInstance().callService(mServicesAlias, "getAvailableNetworkForJS", resultCallback, iCallBackBinder, context);
		}

		/**
		 * Returns the String from the service, or null on failure, in which case there is nothing
		 * to pass to removeNetworkMonitor.
		 */
		@Override
		public String addNetworkMonitor(Context mContext, IBinder iCallBack) {
			String result = null;
			try {
				// The listener binder follows the context in the bus call.
				result = (String) MBusAccess.getInstance().callServiceSync(mServicesAlias, "addNetworkMonitor", mContext, iCallBack);
			} catch (Exception e) {
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * Async registration; the String goes to the callback.
		 */
		@Override
		public void addNetworkMonitorAsync(Callback<String> resultCallback, Context mContext, IBinder iCallBack) {
			MBusAccess.getInstance().callService(mServicesAlias, "addNetworkMonitor", resultCallback, mContext, iCallBack);
		}

		/**
		 * null on failure, as with addNetworkMonitor.
		 */
		@Override
		public String addNetworkMonitorForJS(IBinder iCallBackBinder, ParcelableContext context) {
			String result = null;
			try {
				result = (String) MBusAccess.getInstance().callServiceSync(mServicesAlias, "addNetworkMonitorForJS", iCallBackBinder, context);
			} catch (Exception e) {
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * Async JS registration without exception handling.
		 */
		@Override
		public void addNetworkMonitorForJSAsync(Callback<String> resultCallback, IBinder iCallBackBinder, ParcelableContext context) {
			MBusAccess.getInstance().callService(mServicesAlias, "addNetworkMonitorForJS", resultCallback, iCallBackBinder, context);
		}

		/**
		 * The service reply is discarded; only a thrown exception is noticed, and it is logged.
		 */
		@Override
		public void removeNetworkMonitor(Context mContext, String monitorID) {
			try {
				// monitorID follows the context, the reverse of the JS form's order.
				MBusAccess.getInstance().callServiceSync(mServicesAlias, "removeNetworkMonitor", mContext, monitorID);
			} catch (Exception e) {
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
		}

		/**
		 * Completion is reported through a Void callback.
		 */
		@Override
		public void removeNetworkMonitorAsync(Callback<Void> resultCallback, Context mContext, String monitorID) {
			MBusAccess.getInstance().callService(mServicesAlias, "removeNetworkMonitor", resultCallback, mContext, monitorID);
		}

		/**
		 * monitorID is sent before the binder and context.
		 */
		@Override
		public void removeNetworkMonitorForJS(String monitorID, IBinder iCallBackBinder, ParcelableContext context) {
			try {
				MBusAccess.getInstance().callServiceSync(mServicesAlias, "removeNetworkMonitorForJS", monitorID, iCallBackBinder, context);
			} catch (Exception e) {
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
		}

		/**
		 * Async JS removal; exceptions propagate.
		 */
		@Override
		public void removeNetworkMonitorForJSAsync(Callback<Void> resultCallback, String monitorID, IBinder iCallBackBinder, ParcelableContext context) {
			MBusAccess.getInstance().callService(mServicesAlias, "removeNetworkMonitorForJS", resultCallback, monitorID, iCallBackBinder, context);
		}

		/**
		 * Discards any reply and logs any exception.
		 */
		@Override
		public void removeAllNetworkMonitor(Context mContext) {
			try {
				MBusAccess.getInstance().callServiceSync(mServicesAlias, "removeAllNetworkMonitor", mContext);
			} catch (Exception e) {
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
		}

		/**
		 * Async form with a completion callback.
		 */
		@Override
		public void removeAllNetworkMonitorAsync(Callback<Void> resultCallback, Context mContext) {
			MBusAccess.getInstance().callService(mServicesAlias, "removeAllNetworkMonitor", resultCallback, mContext);
		}

		/**
		 * JS form keyed only by binder and context.
		 */
		@Override
		public void removeAllNetworkMonitorForJS(IBinder iCallBackBinder, ParcelableContext context) {
			try {
				MBusAccess.getInstance().callServiceSync(mServicesAlias, "removeAllNetworkMonitorForJS", iCallBackBinder, context);
			} catch (Exception e) {
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
		}

		/**
		 * Async JS form of removeAllNetworkMonitor.
		 */
		@Override
		public void removeAllNetworkMonitorForJSAsync(Callback<Void> resultCallback, IBinder iCallBackBinder, ParcelableContext context) {
			MBusAccess.getInstance().callService(mServicesAlias, "removeAllNetworkMonitorForJS", resultCallback, iCallBackBinder, context);
		}

		/**
		 * Speed-monitor registration; null on failure.
		 */
		@Override
		public String addNetworkSpeedMonitor(Context mContext, IBinder iCallBack) {
			String result = null;
			try {
				result = (String) MBusAccess.getInstance().callServiceSync(mServicesAlias, "addNetworkSpeedMonitor", mContext, iCallBack);
			} catch (Exception e) {
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * Async speed-monitor registration.
		 */
		@Override
		public void addNetworkSpeedMonitorAsync(Callback<String> resultCallback, Context mContext, IBinder iCallBack) {
			MBusAccess.getInstance().callService(mServicesAlias, "addNetworkSpeedMonitor", resultCallback, mContext, iCallBack);
		}

		/**
		 * JS speed-monitor registration; null on failure.
		 */
		@Override
		public String addNetworkSpeedMonitorForJS(IBinder iCallBackBinder, ParcelableContext context) {
			String result = null;
			try {
				result = (String) MBusAccess.getInstance().callServiceSync(mServicesAlias, "addNetworkSpeedMonitorForJS", iCallBackBinder, context);
			} catch (Exception e) {
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
			return result;
		}

		/**
		 * Async JS speed-monitor registration.
		 */
		@Override
		public void addNetworkSpeedMonitorForJSAsync(Callback<String> resultCallback, IBinder iCallBackBinder, ParcelableContext context) {
			MBusAccess.getInstance().callService(mServicesAlias, "addNetworkSpeedMonitorForJS", resultCallback, iCallBackBinder, context);
		}

		/**
		 * Single speed-monitor removal; failures are logged only.
		 */
		@Override
		public void removeNetworkSpeedMonitor(Context mContext, String monitorID) {
			try {
				MBusAccess.getInstance().callServiceSync(mServicesAlias, "removeNetworkSpeedMonitor", mContext, monitorID);
			} catch (Exception e) {
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
		}

		/**
		 * Async single removal with a Void callback.
		 */
		@Override
		public void removeNetworkSpeedMonitorAsync(Callback<Void> resultCallback, Context mContext, String monitorID) {
			MBusAccess.getInstance().callService(mServicesAlias, "removeNetworkSpeedMonitor", resultCallback, mContext, monitorID);
		}

		/**
		 * JS single removal; monitorID comes first in the bus arguments.
		 */
		@Override
		public void removeNetworkSpeedMonitorForJS(String monitorID, IBinder iCallBackBinder, ParcelableContext context) {
			try {
				MBusAccess.getInstance().callServiceSync(mServicesAlias, "removeNetworkSpeedMonitorForJS", monitorID, iCallBackBinder, context);
			} catch (Exception e) {
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
		}

		/**
		 * Async JS single removal without exception handling.
		 */
		@Override
		public void removeNetworkSpeedMonitorForJSAsync(Callback<Void> resultCallback, String monitorID, IBinder iCallBackBinder, ParcelableContext context) {
			MBusAccess.getInstance().callService(mServicesAlias, "removeNetworkSpeedMonitorForJS", resultCallback, monitorID, iCallBackBinder, context);
		}

		/**
		 * Removes all speed monitors for the context; errors are logged.
		 */
		@Override
		public void removeAllNetworkSpeedMonitor(Context mContext) {
			try {
				MBusAccess.getInstance().callServiceSync(mServicesAlias, "removeAllNetworkSpeedMonitor", mContext);
			} catch (Exception e) {
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
		}

		/**
		 * Async form of removeAllNetworkSpeedMonitor.
		 */
		@Override
		public void removeAllNetworkSpeedMonitorAsync(Callback<Void> resultCallback, Context mContext) {
			MBusAccess.getInstance().callService(mServicesAlias, "removeAllNetworkSpeedMonitor", resultCallback, mContext);
		}

		/**
		 * JS form; any exception is logged and dropped.
		 */
		@Override
		public void removeAllNetworkSpeedMonitorForJS(IBinder iCallBackBinder, ParcelableContext context) {
			try {
				MBusAccess.getInstance().callServiceSync(mServicesAlias, "removeAllNetworkSpeedMonitorForJS", iCallBackBinder, context);
			} catch (Exception e) {
				LogTools.getInstance().e(getClass().getSimpleName(), e.getMessage());
			}
		}

		/**
		 * Async JS form; the Void callback only signals completion.
		 */
		@Override
		public void removeAllNetworkSpeedMonitorForJSAsync(Callback<Void> resultCallback, IBinder iCallBackBinder, ParcelableContext context) {
			MBusAccess.getInstance().callService(mServicesAlias, "removeAllNetworkSpeedMonitorForJS", resultCallback, iCallBackBinder, context);
		}
	}

	/**
	 * Alias that Proxy copies into mServicesAlias; every bus call made by Proxy is addressed to
	 * the service registered under this name.
	 */
	public static final String SERVICES_ALISA = "NetworkBundle";
}
