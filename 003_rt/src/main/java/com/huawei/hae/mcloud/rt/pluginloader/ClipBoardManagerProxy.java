/*
 * Wraps the system clipboard's binder interface in a dynamic proxy so calls made by plugins carry
 * the host application's package name. createClipBoardManager fetches the clipboard binder from
 * ServiceManager and converts it with the hidden IClipboard.Stub.asInterface through reflection.
 * It then proxies every interface of the resulting object with ClipBoardHandler. The handler
 * rewrites string arguments that equal an installed plugin's package name and forwards the call to
 * the real object.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.content.Context;
import android.os.IBinder;
import android.os.ServiceManager;
import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.apkplugin.Plugin;
import com.huawei.hae.mcloud.rt.utils.ReflectUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * 代理系统剪贴板服务：插件以自身包名调用剪贴板时，包名替换为容器应用包名
 */
public class ClipBoardManagerProxy {
    private static final String TAG = "ClipBoardManagerProxy";

    /**
     * 创建代理系统剪贴板服务的对象，失败时返回null
     */
    public static Object createClipBoardManager() {
        // Any failure in the lookup, the reflection or the proxy creation is logged and yields
        // null.
        try {
            IBinder b = ServiceManager.getService(Context.CLIPBOARD_SERVICE);
            Object iClipboard = asInterface(b);
            // The proxy implements all interfaces of the concrete clipboard object, so it can be
            // used wherever that object's interfaces are expected.
            return Proxy.newProxyInstance(iClipboard.getClass().getClassLoader(),
                    iClipboard.getClass().getInterfaces(), new ClipBoardHandler(iClipboard));
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "createClipBoardManager failed: ", e);
            return null;
        }
    }

    public static Object asInterface(IBinder b)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // The stub class is loaded by name because it is a hidden framework class. asInterface is
        // static, so invoke receives a null target.
        Class<?> stubClass = Class.forName("android.content.IClipboard$Stub");
        Method method = ReflectUtils.getPrivateMethod(stubClass, "asInterface", new Class[] { IBinder.class });
        method.setAccessible(true);
        return method.invoke(null, b);
    }

    private static class ClipBoardHandler implements InvocationHandler {
        private Object mDefaultClipBoardManager;

        public ClipBoardHandler(Object object) {
            mDefaultClipBoardManager = object;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // 将参数中的插件包名替换为容器应用包名
            if (args != null) {
                // Example: with arguments (a plugin's package name, 0), the first becomes the host
                // package name. Strings already equal to the host package, or matching no
                // installed bundle, are left unchanged.
                String orgPackageName = Plugin.getContainerApplication().getPackageName();
                List<ApkPluginManager.BundleInfo> bundleInfoList = ApkPluginManager.getInstance().getInstalledBundles();
                for (int index = 0; index < args.length; index++) {
                    // Any string argument is compared, not only package parameters. A label equal
                    // to a plugin package name would be replaced too.
                    if (args[index] instanceof String && !TextUtils.equals((String) args[index], orgPackageName)) {
                        for (ApkPluginManager.BundleInfo bundleInfo : bundleInfoList) {
                            if (bundleInfo != null && args[index].equals(bundleInfo.packageName)) {
                                args[index] = orgPackageName;
                                break;
                            }
                        }
                    }
                }
            }
            try {
                // The args array has been rewritten in place before this call. Unwrapping
                // InvocationTargetException lets the caller see the clipboard's own exception
                // instead of the reflection wrapper.
                return method.invoke(mDefaultClipBoardManager, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }
    }
}
