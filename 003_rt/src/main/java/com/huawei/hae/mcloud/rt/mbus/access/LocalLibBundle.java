/*
 * Loads a service class from a jar or apk file into this process on the first connect, keeps the
 * created instance, and serves invoke calls reflectively through the shared invokeMethod. connect
 * must succeed before invoke or hasAsyncMethod give results.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import android.content.Context;

import com.huawei.hae.mcloud.bundle.log.LogTools;

import dalvik.system.DexClassLoader;

/**
 * 在本进程内运行的bundle：服务提供类从bundle文件（jar/apk）加载并实例化，直接反射调用.
 */
public class LocalLibBundle extends BaseBundle {

    private static final String TAG = "LocalLibBundle";

    /** bundle的路径名（服务别名） */
    protected final String mPath;

    /** bundle文件的本地路径 */
    protected final String mLibPath;

    /** 服务提供类名 */
    protected final String mClassName;

    /** 服务提供对象 */
    protected Object mService;

    public LocalLibBundle(String path, String libPath, String className) {
        super(path);
        mPath = path;
        mLibPath = libPath;
        mClassName = className;
    }

    @Override
    public void connect(Context context, CallbackEx<Void> callback) {
        int result = 0;
        // A repeat connect reuses the loaded instance and reports success.
        if (mService == null) {
            try {
                // Optimized dex goes to the app's private dex directory. The parent loader is this
                // class's loader, so shared types resolve to the same classes.
                ClassLoader loader = new DexClassLoader(mLibPath, context.getDir("dex", 0).getAbsolutePath(),
                        null, getClass().getClassLoader());
                mService = loader.loadClass(mClassName).newInstance();
            } catch (Throwable e) {
                LogTools.getInstance().e(TAG, "failed to load service " + mClassName + " from: " + mLibPath, e);
                result = -1;
            }
        }
        if (callback != null) {
            callback.callResult(result, null);
        }
    }

    @Override
    public boolean isConnected() {
        return mService != null;
    }

    @Override
    public boolean isValidate() {
        // Valid only while the path exists as a regular file.
        return mLibPath != null && new java.io.File(mLibPath).isFile();
    }

    @Override
    public Object invoke(String method, Class[] classes, Object... args) throws Exception {
        if (mService == null) {
            throw new BusAccessException(-103, "bundle [" + mPath + "] not connected");
        }
        return invokeMethod(mService, method, classes, args);
    }

    @Override
    public boolean hasAsyncMethod(String method) {
        return mService != null && hasAsyncMethod(mService.getClass(), method);
    }
}
