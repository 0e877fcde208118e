/*
 * Proxies the system IPackageManager so that queries about installed plugin bundles are answered
 * from ApkPluginManager's records instead of the system. createPackageManager stores the context
 * statically, wraps the "package" binder interface in PackageManagerHandler, and returns the
 * proxy. Each intercepted method either returns a plugin-derived result or falls through to one
 * final call on the real package manager. It also falls through when the plugin path finds nothing
 * or throws. In plugin mode, metadata queries for non-plugin packages also get every bundle's
 * metadata merged in.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.ServiceManager;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.pluginloader.ApkPluginManager.BundleInfo;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public class PackageManagerProxy {
    private static final String TAG = "PackageManagerProxy";
    /**
     * Overwritten on each createPackageManager call; the getInstallerPackageName branch reads it
     * to obtain the host package name.
     */
    private static Context mContext;

    public static IPackageManager createPackageManager(Context context) {
        mContext = context;
        IBinder b = ServiceManager.getService("package");
        // The raw binder interface is the object that every unhandled call is eventually invoked
        // on.
        IPackageManager pm = IPackageManager.Stub.asInterface(b);
        return (IPackageManager)Proxy.newProxyInstance(pm.getClass().getClassLoader(),
            pm.getClass().getInterfaces(), new PackageManagerHandler(pm, context.getPackageManager()));
    }

    private static class PackageManagerHandler implements InvocationHandler {
        private IPackageManager mDefaultPackageManager;
        private PackageManager mPackageManager;

        public PackageManagerHandler(IPackageManager defaultPackageManager, PackageManager pm) {
            mDefaultPackageManager = defaultPackageManager;
            mPackageManager = pm;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();
            // If the context supplied no PackageManager, all calls skip interception and go
            // straight to the system.
            if (mPackageManager != null) {
                if ("getPackageInfo".equals(methodName)) {
                    // A package that is not a plugin has no bundleInfo and goes on to the merge
                    // block below, or to the system lookup at the end.
                    String packageName = (String)args[0];
                    // Flags may arrive boxed as any Number type, and intValue normalizes them for
                    // the bit test and the archive parse.
                    int flags = ((Number) args[1]).intValue();
                    try {
                        BundleInfo bundleInfo = ApkPluginManager.getInstance().getBundleFromPackageName(packageName);
                        PackageInfo packageInfo = null;
                        if (bundleInfo != null) {
                            File bundleFile = bundleInfo.bundleFile;
                            // The plugin's PackageInfo is parsed from the bundle file on disk,
                            // since the system has no installed record for it.
                            packageInfo = mPackageManager.getPackageArchiveInfo(bundleFile.getAbsolutePath(), flags);
                        }
                        if (packageInfo != null) {
                            // The parsed applicationInfo is replaced with the one returned by
                            // getApplicationInfo for the same package and flags.
                            packageInfo.applicationInfo = mPackageManager.getApplicationInfo(packageName, flags);
                            LogTools.getInstance().i(TAG, "hooked app package info for " + packageName);
                            return packageInfo;
                        }

                        if (PluginUtils.isPluginMode()) {
                            // The merge happens only when GET_META_DATA is requested. Without it,
                            // the code falls to the system call at the end.
                            if ((flags & PackageManager.GET_META_DATA) != 0) {
                                packageInfo = (PackageInfo) method.invoke(mDefaultPackageManager, args);
                                if (packageInfo != null && packageInfo.applicationInfo != null && packageInfo.applicationInfo.metaData != null) {
                                    // Bundle.putAll overwrites keys that already exist, so a
                                    // bundle key with the same name as a host metadata key
                                    // replaces the host value.
                                    packageInfo.applicationInfo.metaData.putAll(ApkPluginManager.getInstance().getAllBundleMetaData());
                                }
                                return packageInfo;
                            }
                        }
                    } catch (Exception e) {
                        /*
                         * 解析失败时交由系统默认实现处理
                         */
                    }
                } else if ("getApplicationInfo".equals(methodName)) {
                    try {
                        String packageName = (String)args[0];
                        int flags = ((Number) args[1]).intValue();
                        BundleInfo bundleInfo = ApkPluginManager.getInstance().getBundleFromPackageName(packageName);
                        ApplicationInfo applicationInfo = null;
                        if (bundleInfo != null
                            && bundleInfo.generateApplicationInfo() != null) {
                            applicationInfo = bundleInfo.generateApplicationInfo();
                        }
                        // A generated ApplicationInfo takes priority; otherwise the plugin-mode
                        // metadata merge below applies, mirroring getPackageInfo.
                        if (applicationInfo != null) {
                            LogTools.getInstance().i(TAG, "hooked app info for " + packageName);
                            return applicationInfo;
                        } else if (PluginUtils.isPluginMode()) {
                            if ((flags & PackageManager.GET_META_DATA) != 0) {
                                applicationInfo = (ApplicationInfo) method.invoke(mDefaultPackageManager, args);
                                if (applicationInfo != null && applicationInfo.metaData != null) {
                                    // Merged only when the system result already has a metaData
                                    // Bundle; a null metaData is returned unchanged.
                                    applicationInfo.metaData.putAll(ApkPluginManager.getInstance().getAllBundleMetaData());
                                }
                                return applicationInfo;
                            }
                        }
                    } catch (Exception e) {
                        /*
                         * 解析失败时交由系统默认实现处理
                         */
                    }
                } else if ("getActivityInfo".equals(methodName)) {
                    try {
                        ComponentName componentName = (ComponentName)args[0];
                        int flags = ((Number) args[1]).intValue();
                        // The activity is found by package name, then by class name, in the
                        // bundle's mActivityInfo map.
                        String packageName = componentName.getPackageName();
                        String activityClsName = componentName.getClassName();
                        BundleInfo bundleInfo = ApkPluginManager.getInstance()
                            .getBundleFromPackageName(packageName);
                        // For a non-plugin package bundleInfo is null. The resulting exception is
                        // caught, and the query goes on to the system lookup.
                        ActivityInfo activityInfo = bundleInfo.mActivityInfo.get(activityClsName);
                        if (activityInfo != null) {
                            LogTools.getInstance().i(TAG, "hooked activity info for " + componentName);
                            return activityInfo;
                        }
                    } catch (Exception e) {
                        /*
                         * 解析失败时交由系统默认实现处理
                         */
                    }
                }else if ("checkJrdThemePermission".equals(methodName)) {
                	try {
                		// Any failure here, including the method missing on this device's service,
                		// is logged and answered with true instead of being thrown.
                		return method.invoke(mDefaultPackageManager, args);
                	} catch (Exception e) {
                		LogTools.getInstance().i(TAG, "failed to invoked checkJrdThemePermission with args:"+Arrays.toString(args));
	                	return true;
                	}
                }else if("getInstallerPackageName".equals(methodName)){
                    if (args[0] instanceof String && ApkPluginManager.getInstance().getBundleFromPackageName((String) args[0]) != null) {
                        // A plugin's package argument is swapped for the host package before the
                        // system call, so plugins report the host's installer.
                        args[0] = mContext.getPackageName();
                    }
                }else if("resolveContentProvider".equals(methodName)){
                	try {
                		// 通过调用栈判断是否由FileProvider解析路径时触发
                		PluginUtils.mIsFileProvider = false;
                		Exception exception = new Exception();  
                		StackTraceElement[] stackTraceElements = exception.getStackTrace();  
                		for(int i = 0; i < stackTraceElements.length; ++i)  
                		{  
                			// The scan looks for a frame named parsePathStrategy on the current
                			// thread and records the result in the static
                			// PluginUtils.mIsFileProvider for other code to read.
                			if ("parsePathStrategy".equals(stackTraceElements[i].getMethodName())) {
                				PluginUtils.mIsFileProvider = true;
                				break;
							}
                		}  
                		String name = (String) args[0];
                		// The authority is looked up in each installed bundle's mProvider map in
                		// iteration order, and the first match is returned.
                		for (ApkPluginManager.BundleInfo bundle : ApkPluginManager.getInstance().getInstalledBundles()) {
                			ProviderInfo providerInfo = bundle.mProvider.get(name);
                			if (providerInfo != null){
                				return providerInfo;
                			}
                		}
                	}catch (Exception e) {
                		/*
                         * 解析失败时交由系统默认实现处理
                         */
                	}
                }else if ("resolveIntent".equals(methodName)) {
                    try {
                        Intent intent = (Intent) args[0];
                        // A null result, or an exception caught below, lets the system resolve the
                        // intent instead.
                        ResolveInfo resolveInfo =  ApkPluginManager.getInstance().resolveActivityIntent(intent);
                        if (resolveInfo != null) {
                            return resolveInfo;
                        }
                    }catch (Exception e) {
                    }
                } else if ("resolveService".equals(methodName)) {
                    try {
                        Intent intent = (Intent) args[0];
                        // Service intents are resolved the same way, through the plugin manager's
                        // service records.
                        ResolveInfo resolveInfo =  ApkPluginManager.getInstance().resolveServiceIntent(intent);
                        if (resolveInfo != null) {
                            return resolveInfo;
                        }
                    }catch (Exception e) {
                    }
                }
            }

            try {
                // This single call is the fallback for every method and case that did not return
                // above.
                return method.invoke(mDefaultPackageManager, args);
            } catch (InvocationTargetException e) {
                // The target exception is rethrown so callers see the service's original error
                // type.
                throw e.getTargetException();
            }
        }
    }
}
