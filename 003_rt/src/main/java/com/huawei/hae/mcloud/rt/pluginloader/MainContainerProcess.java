/*
 * A bound Service whose binder implements IMainService, so other processes can ask this process to
 * load bundles, map bundle components to container components, recycle containers and pass input
 * events to remote views. Nearly every binder method just forwards to the ApkPluginManager
 * singleton in this process. The two event methods instead run on the UI thread through
 * ThreadUtils and look up an MCloudRemoteView by its tag. One binder instance serves all clients,
 * and the service does not ask to be recreated from start commands.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.pluginloader.services.IMainService;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.remote.MCloudRemoteView;
import com.huawei.hae.mcloud.rt.utils.ThreadUtils;

import java.util.concurrent.Callable;

public class MainContainerProcess extends Service {
    private static final String TAG = "MainContainerProcess";

    /**
     * Created once with the service and returned from every onBind, so all clients share it.
     */
    private final IMainService.Stub mBinder = new IMainService.Stub() {

        /**
         * 加载Intent指向的插件
         * @param plugInIntent 插件应用的入口Intent
         * @return 加载成功返回true
         */
        @Override
        public synchronized boolean executeIntent(Intent plugInIntent) throws RemoteException {
            // The bundle to load is described by three string extras. The call succeeds when
            // loadBundle returns a BundleInfo other than null.
            String bundlePath = plugInIntent.getStringExtra("extra_bundle_path");
            String packageName = plugInIntent.getStringExtra("extra_package");
            String bundleNativePath = plugInIntent.getStringExtra("extra_bundle_native_path");
            // The method is synchronized on the stub, so concurrent binder calls load bundles one
            // at a time.
            ApkPluginManager.BundleInfo bundleInfo = ApkPluginManager.getInstance().loadBundle(packageName, bundlePath, bundleNativePath);
            return bundleInfo != null;
        }

        @Override
        public ComponentName findActivityContainer(String bundlePackageName, String bundleClassName, int launchMode) {
            // Asks the plugin manager which container component should host the bundle activity,
            // given its launch mode.
            return ApkPluginManager.getInstance().findActivityContainer(bundlePackageName, bundleClassName, launchMode);
        }

        @Override
        public ComponentName findServiceContainer(String bundlePackageName, String bundleClassName) {
            return ApkPluginManager.getInstance().findServiceContainer(bundlePackageName, bundleClassName);
        }

        @Override
        public ResolveInfo resolveActivityIntent(Intent plugInIntent) {
            return ApkPluginManager.getInstance().resolveActivityIntent(plugInIntent);
        }

        @Override
        public ResolveInfo resolveServiceIntent(Intent plugInIntent) {
            return ApkPluginManager.getInstance().resolveServiceIntent(plugInIntent);
        }

        @Override
        public boolean isStartByPluginIntent(ComponentName containerName, boolean isActivity) {
            // Tells the caller whether the given container was started on behalf of a plugin
            // intent, for either an activity or a service.
            return ApkPluginManager.getInstance().isStartByPluginIntent(containerName, isActivity);
        }

        @Override
        public int getActivityLaunchMode(String bundlePackage, String bundleClassName) {
            return ApkPluginManager.getInstance().getActivityLaunchMode(bundlePackage, bundleClassName);
        }

        @Override
        public void recycleActivityContainer(String containerPkg, String containerCls, boolean isBundleIndependent) throws RemoteException {
            // Hands a container back to the plugin manager so it can be reused.
            ApkPluginManager.getInstance().recycleActivityContainer(containerPkg, containerCls, isBundleIndependent);
        }

        @Override
        public void recycleServiceContainer(String containerPkg, String containerCls, boolean isBundleIndependent) throws RemoteException {
            ApkPluginManager.getInstance().recycleServiceContainer(containerPkg, containerCls, isBundleIndependent);
        }

        @Override
        public void recycleProcessContainer(String containerProcess) throws RemoteException {
            ApkPluginManager.getInstance().recycleProcessContainer(containerProcess);
        }

        @Override
        public void stopBundle(String packageName) throws RemoteException {
            // Stops the bundle through the plugin manager's internal stop path.
            ApkPluginManager.getInstance().stopBundleInternal(packageName, true);
        }

        @Override
        public boolean dispatchTouchEvent(final String viewTag, final MotionEvent event) throws RemoteException {
            // Binder calls arrive on binder threads, so the view lookup and dispatch run on the UI
            // thread, and the Boolean result becomes the binder reply.
            return ThreadUtils.executeOnUiThread(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    MCloudRemoteView view = MCloudRemoteView.get(viewTag);
                    // When no view is registered under the tag, the event is reported as not
                    // handled.
                    if (view != null) {
                        return view.dispatchTouchEvent(event);
                    }

                    return false;
                }
            });
        }

        @Override
        public boolean dispatchKeyEvent(final String viewTag, final KeyEvent event) throws RemoteException {
            // Key events follow the same path as touch events: they are dispatched on the UI
            // thread to the view registered under the tag.
            return ThreadUtils.executeOnUiThread(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    MCloudRemoteView view = MCloudRemoteView.get(viewTag);
                    if (view != null) {
                        return view.dispatchKeyEvent(event);
                    }

                    return false;
                }
            });
        }
    };

    public MainContainerProcess() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the process is killed, the system does not restart the service just
        // because of earlier start commands.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Logs the name of the process that serves the binder.
        LogTools.getInstance().i(TAG, "=======================main process container onBind : " + PluginUtils.getCurrentProcessName(PluginUtils.getApplicationContext()));
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogTools.getInstance().i(TAG, "=======================main process container started : " + PluginUtils.getCurrentProcessName(PluginUtils.getApplicationContext()));
    }

    @Override
    public void onDestroy() {
        LogTools.getInstance().i(TAG, "=======================main process exiting");
        super.onDestroy();
    }
}
