/*
 * Maps an alias and its location string to a bus bundle object, chosen by the URI authority. Only
 * the bundle scheme is accepted; unknown schemes or authorities are logged and give null. For
 * remoteapp locations the package query parameter names the target app, falling back to the
 * runtime package set through setRuntimePackageName, which should be called before such lookups.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.huawei.hae.mcloud.bundle.log.LogTools;

/**
 * 把bundle的位置（action URL）转换为总线上的bundle:
 * <ul>
 * <li>bundle://staticapp/&lt;alias&gt;：本进程注册的服务提供者（{@link LocalStaticBundle}）</li>
 * <li>bundle://lib/&lt;alias&gt;?path=&lt;file&gt;&amp;provider=&lt;class&gt;：本进程加载的bundle文件（{@link LocalLibBundle}）</li>
 * <li>bundle://remoteapp/&lt;alias&gt;?package=&lt;package&gt;：其他应用中的bundle（{@link RemoteAppBundle}）</li>
 * </ul>
 */
public class BundleInfoFactory {

    private static final String TAG = "BundleInfoFactory";

    public static final String SCHEME = "bundle";
    public static final String TYPE_STATIC_APP = "staticapp";
    public static final String TYPE_LIB = "lib";
    public static final String TYPE_REMOTE_APP = "remoteapp";

    private final Context mContext;

    /**
     * Fallback package for remoteapp locations that have no package parameter; null until it is
     * set.
     */
    private String mRuntimePackageName;

    public BundleInfoFactory(Context context) {
        mContext = context;
    }

    public void setRuntimePackageName(String packageName) {
        mRuntimePackageName = packageName;
    }

    /**
     * 位置无法识别时返回null.
     */
    public BaseBundle createBundleInfo(String alias, String location) {
        if (location == null) {
            return null;
        }
        Uri uri = Uri.parse(location);
        if (!SCHEME.equals(uri.getScheme())) {
            LogTools.getInstance().w(TAG, "unknown bundle location: " + location);
            return null;
        }
        String type = uri.getAuthority();
        if (TYPE_STATIC_APP.equals(type)) {
            return new LocalStaticBundle(alias);
        } else if (TYPE_LIB.equals(type)) {
            // A missing path or provider gives null, which LocalLibBundle reports as not valid or
            // as a failed connect.
            return new LocalLibBundle(alias, uri.getQueryParameter("path"), uri.getQueryParameter("provider"));
        } else if (TYPE_REMOTE_APP.equals(type)) {
            String packageName = uri.getQueryParameter("package");
            // The service class name is the same in every app, so only the package varies.
            Intent intent = new Intent().setClassName(packageName != null ? packageName : mRuntimePackageName,
                    MBusAccessProviderService.class.getName());
            return new RemoteAppBundle(alias, intent);
        }
        LogTools.getInstance().w(TAG, "unknown bundle location: " + location);
        return null;
    }
}
