/*
 * Starts a bundle that is built into the host app, then looks up its service provider. The host's
 * application meta-data maps the bundle path to an Application class name, and that class is
 * created and started on the UI thread. The meta-data is read once and kept in a static field
 * shared by all instances.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.utils.ThreadUtils;

public class LocalStaticBundle extends LocalLibBundle {

    private static final String TAG = "LocalStaticBundle";

    /**
     * Cached host meta-data; if the lookup fails it becomes an empty Bundle, so the package
     * manager is queried only once.
     */
    private static Bundle sAppMetaData;

    public LocalStaticBundle(String name) {
        super(name, null, null);
    }

    @Override
    public void connect(Context context, CallbackEx<Void> callback) {
        // The result is ignored, and the Application is only scheduled on the UI thread, so its
        // onCreate may not have run before the service lookup below.
        initBundle(context);

        mService = MBusAccessProviderService.getServiceProvider(mPath);
        if (callback != null) {
            // Reports 0 when a service provider was found for the path and -100 otherwise.
            callback.callResult((mService != null) ? 0 : -100, null);
        }
    }

    @Override
    public boolean isValidate() {
        return true;
    }

    private static String getBundleAppName(Context context, String bundle) {
        if (sAppMetaData == null) {
            try {
                sAppMetaData = context.getPackageManager().getApplicationInfo(context
                                .getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (Exception e) {
                LogTools.getInstance().e(TAG, "failed to get metadata");
            }

            if (sAppMetaData == null) {
                // With an empty Bundle, later calls return null for every bundle and do not query
                // the package manager again.
                sAppMetaData = new Bundle();
            }
        }

        return sAppMetaData.getString(bundle);
    }

    private boolean initBundle(Context context) {
        String bundleAppName = getBundleAppName(context, mPath);
        if (bundleAppName != null) {
            try {
                // A missing class throws here and is caught below; a class that is not an
                // Application fails only inside newApplication, where the UI-thread catch logs it.
                final Class<? extends Application> appCls = (Class<? extends Application>) Class.forName(
                    bundleAppName);

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Instrumentation instr = new Instrumentation();
                        try {
                            Application app = instr.newApplication(appCls,
                                new ContextWrapper(context.getApplicationContext()) {
                                    @Override
                                    public Context getApplicationContext() {
                                        return this;
                                    }

                                    @Override
                                    public Resources getResources() {
                                        mPath.toString();
                                        return super.getResources();
                                    }

                                    @Override
                                    public AssetManager getAssets() {
                                        return super.getAssets();
                                    }
                                });
                            app.onCreate();
                        } catch (Exception e) {
                            LogTools.getInstance().e(TAG, "Create application failed with name:" + bundleAppName);
                        }
                    }
                });

                // True means only that the class was found and creation was scheduled; creation
                // failures are only logged.
                return true;
            } catch (Exception e) {
                LogTools.getInstance().e(TAG, "failed to init bundle app for: " + mPath, e);
            }
        }
        return false;
    }
}
