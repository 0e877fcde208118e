/*
 * Routes method calls to service bundles by alias. A process-wide singleton keeps a cache of
 * bundle objects, locates missing ones through a router service, connects them, and then invokes
 * the requested method. init must run first, because it sets the context, the router intent and
 * connector, and the default bundle factory that the loading paths depend on. Each call builds an
 * invoker whose loadBundleInfo re-enters itself after every asynchronous step until the bundle is
 * ready or a failure is reported. The sync invoker polls for that outcome; the async one reports
 * through a callback, posted to the main thread when the call began there.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.lib.BuildConfig;
import com.huawei.hae.mcloud.rt.mbus.mbusrouter.service.BusRouterService;
import com.huawei.hae.mcloud.rt.mbus.mbusrouter.service.IBusRouterCallback;
import com.huawei.hae.mcloud.rt.mbus.mbusrouter.service.IBusRouterService;
import com.huawei.hae.mcloud.rt.pluginloader.ApkPluginManager;
import com.huawei.hae.mcloud.rt.pluginloader.CodeScanUtils;
import com.huawei.hae.mcloud.rt.pluginloader.PluginClassLoader;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.utils.ThreadUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * 服务总线访问类，用于管理和访问基于服务总线的Bundle.
 */

public class MBusAccess implements MBusErrorCode{
    private static final String ACTION_ADD_BUNDLE     = "com.huawei.hae.mcloud.rt.ADD_BUNDLE";
    private static final String ACTION_UPDATE_BUNDLE  = "com.huawei.hae.mcloud.rt.UPDATE_BUNDLE";
    private static final String ACTION_REMOVE_BUNDLE  = "com.huawei.hae.mcloud.rt.REMOVE_BUNDLE";

    /**
     * Action and extra key of the runtime command broadcast that init listens for; the extra
     * carries the command string handed to the RuntimeCommandHandler.
     */
    private static final String ACTION_RUNTIME_COMMAND = "com.huawei.hae.mcloud.rt.COMMAND";
    private static final String EXTRA_RUNTIME_COMMAND = "COMMAND";

    /** 命令：退出 */
    public static final String RUNTIME_COMMAND_EXIT = "EXIT";


    /**
     * Default router component; getRouterIntent starts from it and falls back to it when the app's
     * own package does not resolve the router service.
     */
    private static final String RUNTIME_ROUTER_PACKAGE_NAME = "com.huawei.hae.mcloud.rt";

    private static final String RUNTIME_ROUTER_CLASS_NAME = "com.huawei.hae.mcloud.rt.mbus.mbusrouter.service.BusRouterService";

    /**
     * Receives a broadcast command together with the aliases it named; init's receiver calls it
     * only when at least one of those aliases is currently cached in mBundles.
     */
    public interface RuntimeCommandHandler {
        void handleCommand(String cmd, String[] aliasArray);
    }

    private static final String TAG = "BusAccess";

    /**
     * Method that sendMessage invokes on the target bundle, with the message as its only argument.
     */
    private static final String METHOD_NAME_HANDLE_MESSAGE = "handleMessage";

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile MBusAccess sInstance;

    /**
     * Builds BaseBundle objects from an alias and a location string; createBundleInfo dereferences
     * it, so bundles can only be created after init or setBundleInfoFactory has set it.
     */
    private BundleInfoFactory mBundleFactory;

    /**
     * Also serves as the init guard: once set, later init calls return immediately.
     */
    private Context mContext;
    private Intent  mRouterIntent;

    /**
     * getService returns null until the connector has bound or setService was called;
     * loadBundleInfo uses that null to decide whether to connect first.
     */
    private RemoteServiceConnector<IBusRouterService> mRouterService;

    /**
     * Default handler: EXIT ends the process with status 0, and any other command is ignored. cmd
     * is never null here because the receiver drops empty commands first.
     */
    private RuntimeCommandHandler mRuntimeCommandHandler = new RuntimeCommandHandler() {
        @Override
        public void handleCommand(String cmd, String[] aliasArray) {
            if(cmd.equals(RUNTIME_COMMAND_EXIT)){
                System.exit(0);
            }

        }
    };

    /**
     * Carries one request into callService and, in sync mode, receives its result or exception.
     * With neither mode method called, syncMode stays false, so callService takes the async path
     * with a null callback.
     */
    public static class CallServiceArguments<T> {
        private boolean syncMode;
        private boolean waitForLoading;
        private T result;
        private Exception exception;

        private CallbackEx<T> callback;

        private String bundle;
        private String method;
        private Object[] args;

        private Class[] classes;

        public CallServiceArguments(String bundle, String method, Class[] classes, Object... args) {
            this.bundle = bundle;
            this.method = method;
            this.classes = classes;
            this.args   = args;
        }

        public CallServiceArguments<T>  useAsyncMode(CallbackEx<T> callback) {
            this.syncMode = false;
            this.waitForLoading = false;
            this.callback = callback;
            return this;
        }

        /**
         * With waitForLoading false, the sync invoker makes a single loading pass and fails with
         * -103 unless the bundle became ready within it.
         */
        public CallServiceArguments<T> useSyncMode(boolean waitForLoading) {
            this.syncMode = true;
            this.waitForLoading = waitForLoading;
            return this;
        }

        /**
         * Rethrows whatever callService stored: the -4 main-thread error, a loading failure or an
         * exception from the invoked method.
         */
        public T getSyncResult() throws Exception {
            if (exception != null) throw exception;
            return result;
        }
    }

    /**
     * Drives one bundle through lookup, router discovery, creation and connection, and then hands
     * it to a subclass. Subclasses decide how success and failure are delivered, and they must not
     * assume which thread the callbacks run on.
     */
    private abstract class AbstractServiceInvoker {
        protected final String bundleName;
        protected final String method;
        protected final Object[] args;
        protected final Class[] classes;

        /**
         * Bundle found so far, kept across re-entrant passes. ignoreIfNotExist reaches findService
         * negated, so sendMessage's forceInstall arrives at the router unchanged.
         */
        protected BaseBundle bundle;
        public boolean ignoreIfNotExist;

        public AbstractServiceInvoker(String bundleName, String method, Class[] classes, Object... args) {
            this.bundleName = bundleName;
            this.method = method;
            this.classes = classes;
            this.args = args;
        }

        protected void loadBundleInfo() {
            // Only a pass without a bundle consults the cache; later passes keep the one
            // onFindBundleFinished left behind.
            if (bundle == null && mBundles != null) {
                synchronized (mBundles) {
                    bundle = mBundles.get(bundleName);
                }
            }

            // Each pass advances one stage: look up the cache, find the bundle through the router,
            // connect it, then hand it to onBundleLoaded. Every success callback calls
            // loadBundleInfo again to reach the next stage, and each failure ends in
            // onBundleLoadFailed.
            if (bundle == null || !bundle.isValidate()) {
                // A null router means no connection yet, so this pass connects and the next pass
                // performs the lookup.
                IBusRouterService router = mRouterService.getService();

                if (router == null) {
                    // When plugins share this process, the router service is instantiated locally
                    // instead of being bound across processes.
                    if (!PluginUtils.isPluginIndependentProcessMode()) {
                        // run the router service inside this process and bind to it directly
                        BusRouterService busRouterService = new BusRouterService();
                        // Replays the service lifecycle by hand: onCreate, attachApplication, then
                        // onBind. The application context must be an MCloudRunTime, or the cast
                        // throws.
                        busRouterService.onCreate();
                        busRouterService.attachApplication(
                                (MCloudRunTime) mContext.getApplicationContext());
                        IBinder iBinder = busRouterService.onBind(null);
                        // Only a local Stub binder is accepted; it is stored in the connector so
                        // later getService calls return it without binding.
                        if(iBinder != null && iBinder instanceof IBusRouterService.Stub){
                            mRouterService.setService((IBusRouterService.Stub)iBinder);
                            loadBundleInfo();

                        }else {
                            onBundleLoadFailed(new BusAccessException(-2,
                                    "failed to connect with router"));
                        }

                    } else {
                        // Any nonzero connect result is reported as -2, so callers see one error
                        // code for router connection failures.
                        mRouterService.connect(new CallbackEx<IBusRouterService>() {
                            @Override
                            public void callResult(int resultCode, IBusRouterService result) {
                                onConnectRouterResult(resultCode == 0 ?
                                        0 : -2);
                            }
                        });
                    }
                } else {
                    try {
                        // The lookup result arrives through the callback stub rather than as a
                        // return value, and onFindBundleFinished continues the chain from there.
                        router.findService(bundleName, !ignoreIfNotExist, new IBusRouterCallback.Stub() {
                            @Override
                            public void onFindServiceResult(String bundleName, int errorCode) throws RemoteException {
                                onFindBundleFinished(bundleName, errorCode);
                            }
                        });
                    } catch (RemoteException e) {
                        LogTools.getInstance().e(TAG, "failed to call findService from router", e);
                        // A RemoteException is treated like a lookup that failed with -2 and no
                        // bundle URL.
                        onFindBundleFinished(null, -2);
                    }
                }
            } else {
                if (!bundle.isConnected()) {
                    // Preloading flags the bundle as smart-loaded before connecting; any other
                    // method clears the flag.
                    bundle.setIsSmartLoad("mcloud_preload".equals(this.method));
                    bundle.connect(mContext, new CallbackEx<Void>() {
                        @Override
                        public void callResult(int resultCode, Void result) {
                            onConnectBundleResult(resultCode);
                        }
                    });
                } else {
                    // after preload, the bundle will be connected, and the service is not invoked.
                    if(!"mcloud_preload".equals(this.method)) {
                        // Final stage: the bundle is valid and connected. With "mcloud_preload"
                        // this stage is skipped, so a preload only loads and connects the bundle.
                        onBundleLoaded(bundle, method, classes, args);
                    }
                }
            }
        }

        protected abstract void onBundleLoadFailed(BusAccessException e);

        protected abstract void onBundleLoaded(BaseBundle bundle, String method,
                Class[] classes, Object... args);

        /**
         * Success re-enters loadBundleInfo, which now finds a router and starts the lookup.
         */
        void onConnectRouterResult(int resultCode) {
            if (resultCode == 0) {
                loadBundleInfo();
            } else {
                onBundleLoadFailed(new BusAccessException(resultCode, "failed to connect with router"));
            }
        }

        /**
         * bundleURL is the location the router resolved. For example, result 0 with no valid
         * cached entry creates a bundle from that URL, caches it under bundleName, and re-enters
         * loadBundleInfo, which then connects it.
         */
        private void onFindBundleFinished(String bundleURL, int resultCode) {
            if (resultCode != 0) {
                onBundleLoadFailed(new BusAccessException(resultCode, "failed to find bundle with name " + bundleName));
                return;
            }

            // Another invoker may have created and cached the same bundle in the meantime; reusing
            // that entry while it is valid keeps a single BaseBundle per name.
            synchronized (mBundles) {
                bundle = mBundles.get(bundleName);
                if (bundle == null || !bundle.isValidate()) {
                    LogTools.getInstance().w(TAG, "creating bundle: " + bundleName + " from: " + bundleURL + " to: " + mBundles);
                    bundle = createBundleInfo(bundleName, bundleURL);
                    mBundles.put(bundleName, bundle);
                }
            }
            // The factory may return null, which is reported as -1.
            if (bundle == null) {
                onBundleLoadFailed(new BusAccessException(-1, "failed to find bundle with name " + bundleName));
            } else {
                loadBundleInfo();
            }
        }

        /**
         * Success re-enters loadBundleInfo, which now sees a connected bundle and calls
         * onBundleLoaded.
         */
        private void onConnectBundleResult(int resultCode) {
            if (resultCode == 0) {
                loadBundleInfo();
            } else {
                onBundleLoadFailed(new BusAccessException(resultCode, "failed to connect with bundle: " + bundleName));
            }
        }
    }

    /**
     * Blocking invoker: the loading chain, possibly running on other threads, fills its volatile
     * fields, and invoke polls them before calling the bundle on the caller's thread.
     */
    private class SyncServiceInvoker<T> extends AbstractServiceInvoker {
        // set only once the bundle is connected and ready for invocation
        private volatile BaseBundle bundle;
        private volatile BusAccessException exception;

        public SyncServiceInvoker(String bundleName, String method, Class[] classes, Object... args) {
            super(bundleName, method, classes, args);
        }

        /**
         * Waits for loading to finish before invoking.
         */
        public T invoke() throws Exception {
            return invoke(true);
        }

        @SuppressWarnings("unchecked")
        public T invoke(boolean waitForLoadingComplete) throws Exception {
            loadBundleInfo();

            // Polls every 50 ms until the chain records either a bundle or an exception.
            while (waitForLoadingComplete && bundle == null && exception == null) {
                Thread.sleep(50);
            }

            // Reached without waiting when the chain has not finished. For example, a cached and
            // connected bundle completes in the first pass, while one still needing the router
            // gives -103.
            if (bundle == null && exception == null) {
                exception = new BusAccessException(-103, "bundle ["+bundleName+"] not loaded");
            }

            if (exception != null) throw exception;

            // A null method only loads and connects the bundle, and returns null.
            if (method == null) return null;
            return (T)bundle.invoke(method, classes, args);
        }

        @Override
        protected void onBundleLoadFailed(BusAccessException e) {
            // Substitutes -1 for a null error so the poll loop always sees a non-null field and
            // stops.
            if (e == null) e = new BusAccessException(-1, "unknown");
            this.exception = e;
        }

        @Override
        protected void onBundleLoaded(BaseBundle bundle, String method, Class[] classes, Object... args) {
            this.bundle = bundle;
        }
    }

    /**
     * Callback-based invoker: method calls run on the shared executor, or through the bundle's own
     * callback for async methods, and results come back through notifyCallback.
     */
    private class AsyncServiceInvoker<T> extends AbstractServiceInvoker {
        private final CallbackEx<T> callback;
        private BusAccessException exception;
        private boolean calledInUIThread;
        private String mCallStack;

        public AsyncServiceInvoker(String bundleName, String method, CallbackEx<T> callback, Class[] classes, Object... args) {
            super(bundleName, method, classes, args);
            this.callback = callback;
        }

        /**
         * In debug builds only, captures the caller's stack, skipping frame 0 (this method), so
         * failures can be traced to where the call was made.
         */
        @SuppressWarnings("thrown is never caught")
        public AsyncServiceInvoker<T> recordCallStack() {
            if (BuildConfig.DEBUG) {
                StringBuilder s = new StringBuilder();
                StackTraceElement[] trace = new Exception().getStackTrace();
                if(null != trace && trace.length > 1) {
                    for(int i =1;i<trace.length;i++){
                        s.append("\tat ").append(trace[i]).append('\n');
                    }
                }

                mCallStack = s.toString();
            }
            return this;
        }

        /**
         * {@hide}
         */
        public void invoke(){
            recordCallStack();
            // Recorded before loading starts so that callbacks finishing on other threads know
            // whether to post back to the main thread.
            calledInUIThread = Looper.myLooper() == Looper.getMainLooper();
            loadBundleInfo();
        }

        @Override
        protected void onBundleLoadFailed(BusAccessException e) {
            this.exception = e;
            // The error code reaches the callback with a null result; in debug builds the failure
            // is also logged with the recorded call stack.
            notifyCallback(e != null ? e.getErrorCode() : 0, null);
            if (mCallStack != null) {
                LogTools.getInstance().i(TAG, "Failed to call bundle caused by ["
                        + e.getErrorMessage() + "]\nOriginal Call Stack:\n" + mCallStack);
            }
        }

        /**
         * Because the field is typed BusAccessException, the check only fails while it is null.
         * The first failure is therefore wrapped with code -201 and kept, and later ones are only
         * logged.
         */
        private BusAccessException recordException(Exception e) {
            String bundleInfo = bundleName + (bundle != null ? "(" + bundle.getClass().getSimpleName() + ")" : "");

            if (!(exception instanceof BusAccessException)) {
                exception = BusAccessException.from(e, -201, "failed to invoke method ["+method+"] in bundle: " + bundleInfo);
            }

            LogTools.getInstance().e(TAG, "failed to callService: "+ bundleInfo + ":" + method, e);

            return exception;
        }

        @Override
        protected void onBundleLoaded(final BaseBundle bundle, final String method, final Class[] classes, final Object... args) {
            // Methods the bundle marks as async get a CallbackEx prepended as their first argument
            // and report through it. If the call throws, the error is reported once and the call
            // ends there.
            if (bundle.hasAsyncMethod(method)) {
                try {
                    // For example, arguments (x, y) become (callback, x, y); the classes array is
                    // passed through unchanged.
                    Object[] newArgs = new Object[args.length + 1];
                    newArgs[0] = new CallbackEx<T>(){
                        @SuppressWarnings("unchecked")
                        @Override
                        public void callResult(int resultCode, T result) {
                            LogTools.getInstance().i(TAG, "callback notified by [" + bundleName + "::" + method + "]");
                            notifyCallback(resultCode, result);
                        }
                    };
                    System.arraycopy(args, 0, newArgs, 1, args.length);

                    bundle.invoke(method, classes, newArgs);
                    return;
                } catch (Exception e) {
                    recordException(e);
                    //连接或处理异常时，返回错误码
                    notifyCallback(exception.getErrorCode(), null);
                    return;
                }
            }

            // Ordinary methods run on the shared executor (1 to 16 threads, 60 s keep-alive).
            mExecutor.execute(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    // When method is null, as with initService, nothing is invoked and the
                    // callback receives 0 and null once the bundle is loaded.
                    T result = null;
                    try {
                        if (method != null) {
                            result = (T)bundle.invoke(method, classes, args);
                        }
                    } catch (Exception e) {
                        recordException(e);
                    }

                    // Reports the recorded exception's code if there was one, otherwise 0 with the
                    // result.
                    notifyCallback(exception != null ? exception.getErrorCode() : 0, result);
                }
            });
        }

        /**
         * Posts to the main thread when the call started there. Otherwise the callback runs on
         * whichever thread finished: an executor thread, the bundle's callback thread or the
         * caller.
         */
        private void notifyCallback(final int resultCode, final T result) {
            if (callback != null) {
                if (calledInUIThread) {
                    mMainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            callback.callResult(resultCode, result);
                        }
                    });
                } else {
                    callback.callResult(resultCode, result);
                }
            }
        }
    }

    /**
     * Main-thread handler used by notifyCallback to return results to callers that started on the
     * UI thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Double-checked locking on a volatile field.
     */
    public static MBusAccess getInstance() {
        if (sInstance == null) {
            synchronized (MBusAccess.class) {
                if (sInstance == null) {
                    sInstance = new MBusAccess();
                }
            }
        }
        return sInstance;
    }

    /**
     * Must be called after init, because it reads the package of mRouterIntent and passes it to
     * the factory.
     */
    public void setBundleInfoFactory(BundleInfoFactory factory) {
        factory.setRuntimePackageName(mRouterIntent.getComponent().getPackageName());
        mBundleFactory = factory;
    }

    /**
     * Reports only whether the alias is cached, not whether its bundle is valid or connected.
     */
    public boolean isBundleUsing(String alias) {
        boolean result;
        synchronized (mBundles) {
            result = mBundles.containsKey(alias);
        }
        return result;
    }

    /**
     * init for use.
     * @param context may be a package context.
     */
    public void init(Context context) {
        // Any later init call is ignored, even one with a different context.
        if (mContext != null) return;

        mContext = context.getApplicationContext();
        // The router intent has to exist before the connector and the plugin manager are given it.
        mRouterIntent = getRouterIntent(context);

        ApkPluginManager.getInstance().setRouterIntent(mRouterIntent);

        mRouterService = new RemoteServiceConnector<IBusRouterService>(context, mRouterIntent) {
            @Override
            protected IBusRouterService createService(IBinder b) {
                return IBusRouterService.Stub.asInterface(b);
            }
        };

        IntentFilter commandFilter = new IntentFilter(ACTION_RUNTIME_COMMAND);
        // The receiver is registered on the application context, so it lives as long as the
        // process.
        CodeScanUtils.registerReceiverSafe(mContext, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String command = intent.getStringExtra(EXTRA_RUNTIME_COMMAND);
                // A null handler or an empty command disables command handling.
                if (mRuntimeCommandHandler == null || TextUtils.isEmpty(command)) return;
                String[] aliasArray = intent.getStringArrayExtra("services_alias");
                boolean affectLocal = false;
                // The command is dropped unless it names at least one cached alias. For example,
                // with aliases {a, b} and only b cached, the handler receives the command and both
                // aliases.
                if (null != aliasArray && 0 != aliasArray.length) {
                    synchronized (mBundles) {
                        for (String item : aliasArray) {
                            if (mBundles.containsKey(item)) {
                                affectLocal = true;
                                break;
                            }
                        }
                    }
                }
                if (affectLocal) {
                    mRuntimeCommandHandler.handleCommand(command, aliasArray);
                }
            }
        }, commandFilter);

        // Installs the default factory, whose runtime package comes from the router intent
        // resolved above.
        if (mBundleFactory == null) {
            setBundleInfoFactory(new BundleInfoFactory(mContext));
        }
    }

    /**
     * Passing null makes the receiver ignore all commands.
     */
    public void setRuntimeCommandHandler(RuntimeCommandHandler handler) {
        mRuntimeCommandHandler = handler;
    }

    public RuntimeCommandHandler getRuntimeCommandHandler() {
        return mRuntimeCommandHandler;
    }

    @Deprecated
    public Context getContext() {
        return mContext;
    }

    //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 模块名对应的进程名，进程名将覆盖客户端配置里的进程名。
     */
    final Map<String, String> mOverridedBundleProcessNames = new HashMap<String, String>();

    /**
     * Replaces any earlier override for the same bundle name.
     */
    public void forceBundleProcess(String bundleName, String processName) {
        mOverridedBundleProcessNames.put(bundleName, processName);
    }

    /**
     * Picks the router component. If the manifest metadata names a package, that package is used;
     * otherwise the app's own package is used when it resolves the service, and the default
     * component is used when it does not. Missing metadata or a failed package lookup leaves the
     * default component and does not set the runtime package.
     */
    private Intent getRouterIntent(Context context) {
        Intent intent = new Intent().setComponent(
                new ComponentName(RUNTIME_ROUTER_PACKAGE_NAME, RUNTIME_ROUTER_CLASS_NAME));
        try {
            PackageManager manager = context.getPackageManager();

            String myPackageName = context.getPackageName();
            PackageInfo info = manager.getPackageInfo(myPackageName, PackageManager.GET_META_DATA);

            if (info.applicationInfo.metaData != null) {
                String packageName = info.applicationInfo.metaData.getString("com.huawei.hae.mcloud.BUNDLE_USER");
                if (packageName != null) {
                    PluginClassLoader.setRuntimePackageName(packageName);
                    intent.setComponent(new ComponentName(packageName, RUNTIME_ROUTER_CLASS_NAME));
                } else {
                    PluginClassLoader.setRuntimePackageName(myPackageName);
                    intent.setComponent(new ComponentName(myPackageName, RUNTIME_ROUTER_CLASS_NAME));

                    // Even when this check falls back to the default component, the class loader
                    // keeps the app's own package as the runtime package.
                    List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
                    if (services == null || services.isEmpty()) {
                        intent.setComponent(new ComponentName(RUNTIME_ROUTER_PACKAGE_NAME, RUNTIME_ROUTER_CLASS_NAME));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogTools.getInstance().e(TAG, e.getMessage(), e);
        }

        return intent;
    }

    //////////////////////////////////////////////////////////////////////////////////////////

    private final Map<String, BaseBundle> mBundles = new HashMap<String, BaseBundle>();

    /**
     * register bundle with its information
     *
     * @param alias alias of the bundle
     * @param location information about the bundle
     */
    public void  registerBundle(String alias, String location) {
        // Replaces any cached bundle with the same alias, including a connected one.
        synchronized (mBundles) {
            mBundles.put(alias, createBundleInfo(alias, location));
        }
    }

    public void registerStaticBundle(String alias) {
        Uri location = new Uri.Builder()
                .scheme("bundle")
                .authority("staticapp")
                .encodedPath(alias)
                .build();

        BaseBundle bundle = createBundleInfo(alias, location.toString());
        synchronized (mBundles) {
            mBundles.put(alias, bundle);
        }
    }

    /**
     * 移除bundle的缓存，后续如果要继续访问，需要重复定位bundle
     *
     * @param alias bundle alias
     */
    public void removeBundleCache(String alias) {
        // The next call for this alias goes through the router lookup again and creates a new
        // bundle.
        synchronized (mBundles) {
            mBundles.remove(alias);
        }
    }

    /**
     * 与bundle断开连接
     * @param alias 需要断开连接的bundle alias
     */
    public void disConnectBundle(String alias) {
        BaseBundle bundleInfo;
        synchronized (mBundles) {
            bundleInfo = mBundles.get(alias);
        }

        // Only RemoteAppBundle entries are disconnected, and the entry stays in the cache.
        if (bundleInfo != null && bundleInfo instanceof RemoteAppBundle) {
            ((RemoteAppBundle)bundleInfo).disConnect();
            ((RemoteAppBundle)bundleInfo).mServiceIntent = null;
        }
    }

    /**
     * A null method makes the call load and connect only; the callback then receives 0 and null.
     */
    public void initService(String bundle, CallbackEx<Void> callback) {
        CallServiceArguments<Void> args = new CallServiceArguments<Void>(bundle, null, null);
        args.useAsyncMode(callback);
        callService(args);
    }

    /**
     * In sync mode, errors are stored in args rather than thrown, including the -4 error for calls
     * on the main thread, so callers must check getSyncResult.
     */
    public <T> void callService(CallServiceArguments<T> args) {
        if (args.syncMode) {
            try {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    args.exception = new BusAccessException(-4, "callServiceSync cannot be called in main thread");
                } else {
                    SyncServiceInvoker<T> invoker = new SyncServiceInvoker<T>(args.bundle, args.method, args.classes, args.args);
                    args.result = invoker.invoke(args.waitForLoading);
                }
            } catch (Exception e) {
                args.exception = e;
            }
        } else {
            AsyncServiceInvoker<T> invoker = new AsyncServiceInvoker<T>(args.bundle, args.method, args.callback, args.classes, args.args);
            invoker.invoke();
        }
    }

    /**
     * 向指定name的bundle发送消息.
     * @param bundle bundle名称
     * @param message 要发送的消息
     * @param forceInstall 如果bundle未安装，是否强制安装
     * @param callback 发送结果的回调
     * @param <T> 消息的类型
     */
    @SuppressWarnings("unchecked")
    public <T> void sendMessage(final String bundle, final T message, boolean forceInstall, final MessageCallback<T> callback) {
        // The adapter forwards only the result code, together with the original bundle name and
        // message.
        AsyncServiceInvoker<Void> invoker = new AsyncServiceInvoker<Void>(bundle, METHOD_NAME_HANDLE_MESSAGE,
                callback != null ? new CallbackEx<Void>(){
            @Override
            public void callResult(int resultCode, Void noUse) {
                callback.onMessageSent(bundle, resultCode, message);
            }
        } : null, null, (Object)message);
        // With forceInstall false, the router is told not to install a missing bundle.
        invoker.ignoreIfNotExist = !forceInstall;
        invoker.invoke();
    }

    private Set<String> mPreLoadBundleSet = new HashSet<String>();

    /**
     * Each bundle name is preloaded at most once per process. The set is never cleared, so
     * removeBundleCache does not allow a second preload.
     */
    public void preLoadBundle(String bundle) {
        synchronized (mPreLoadBundleSet) {
            if (mPreLoadBundleSet.contains(bundle)) return;
            LogTools.getInstance().d(TAG, "Start to preload bundle: " + bundle);
            mPreLoadBundleSet.add(bundle);
        }
        // The preload callback is null, and loadBundleInfo skips onBundleLoaded for this method,
        // so no invocation and no notification happen.
        callService(bundle, "mcloud_preload", null);
    }

    public <T> void callService(String bundle, final String method, final Callback<T> callback, Object... args) {
        callService(bundle, method, callback, null, args);
    }

    /**
     * Maps the result code to a boolean: 0 is success, and any other code is failure.
     */
    public <T> void callService(String bundle, final String method, final Callback<T> callback, Class[] classes, Object... args) {
        callServiceEx(bundle, method, new CallbackEx<T>() {
            @Override
            public void callResult(int resultCode, T result) {
                if (callback != null) callback.callResult(resultCode == 0, result);
            }
        }, classes, args);
    }

    public <T> void callServiceEx(String bundle, String method, CallbackEx<T> callback, Object... args) {
        callServiceEx(bundle, method, callback, null, args);
    }

    public <T> void callServiceEx(String bundle, String method, CallbackEx<T> callback, Class[] classes, Object... args) {
        AsyncServiceInvoker<T> invoker = new AsyncServiceInvoker<T>(bundle, method, callback, classes, args);
        invoker.invoke();
    }

    public <T> T callServiceSync(String bundle, String method, Object... args) throws Exception {
        return callServiceSync(bundle, method, null, args);
    }

    /**
     * Blocks the calling thread until the bundle is loaded and invoked or a failure is recorded;
     * on the main thread it throws -4 instead.
     */
    public <T> T callServiceSync(String bundle, String method, Class[] classes, Object... args) throws Exception {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new BusAccessException(-4, "callServiceSync cannot be called in main thread");
        }
        SyncServiceInvoker<T> invoker = new SyncServiceInvoker<T>(bundle, method, classes, args);
        return invoker.invoke();
    }

    public <T> T callServiceSyncNoWait(String bundle, String method, Object... args) throws Exception {
        return callServiceSyncNoWait(bundle, method, null, args);
    }

    /**
     * Succeeds only if the whole loading chain completes within the first loadBundleInfo pass, as
     * with a cached and connected bundle; otherwise it throws the -103 error.
     */
    public <T> T callServiceSyncNoWait(String bundle, String method, Class[] classes, Object... args) throws Exception {
        CallServiceArguments<T> serviceArgs = new CallServiceArguments<T>(bundle, method, classes, args).useSyncMode(false);
        callService(serviceArgs);
        if (serviceArgs.exception != null) throw serviceArgs.exception;
        return serviceArgs.result;
    }

    /**
     * Invokes whatever is cached at this moment without waiting for a connection. The preload it
     * starts is asynchronous, so an uncached bundle returns null. Exceptions are logged and also
     * yield null.
     */
    public <T> T callServiceDirectly(String bundle, String method, Object... args) {
        preLoadBundle(bundle);
        BaseBundle bundleInfo;
        synchronized (mBundles) {
            bundleInfo = mBundles.get(bundle);
        }
        if (bundleInfo == null) return null;
        T result = null;
        try {
            if (method != null) {
                result = (T)bundleInfo.invoke(method, args);
            }
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "callServiceDirectly have an exception:", e);
        }
        return result;
    }

    /**
     * Same as the overload above, with explicit parameter types passed to the bundle.
     */
    public <T> T callServiceDirectly(String bundle, String method, Class<?>[] paramTypes, Object... args) {
        preLoadBundle(bundle);
        BaseBundle bundleInfo;
        synchronized (mBundles) {
            bundleInfo = mBundles.get(bundle);
        }
        if (bundleInfo == null) return null;
        T result = null;
        try {
            if (method != null) {
                result = (T)bundleInfo.invoke(method, paramTypes, args);
            }
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "callServiceDirectly have an exception:", e);
        }
        return result;
    }

    /**
     * Delegates to the factory, which init or setBundleInfoFactory must have set.
     */
    private BaseBundle createBundleInfo(String alias, String location) {
        return mBundleFactory.createBundleInfo(alias, location);
    }

    private final Executor mExecutor = ThreadUtils.newAutoResizeExecutor(1, 16, 60 * 1000);
}
