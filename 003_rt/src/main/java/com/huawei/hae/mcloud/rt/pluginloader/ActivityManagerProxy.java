/*
 * Puts a dynamic proxy in front of the system's activity-manager interface so that calls leaving
 * the app are rewritten before they reach the real manager. hookActivityManager finds the object
 * that holds the manager: first the static gDefault of ActivityManagerNative, and if that field
 * cannot be written, ActivityManager's IActivityManagerSingleton. It wraps the real instance in an
 * ActivityHandler and writes the proxy back into that holder. From then on, every activity-manager
 * call goes through ActivityHandler.invoke. There, getIntentSender and the URI-permission calls
 * have their package names and intents changed to point at the container app before the call is
 * forwarded reflectively. Any failure while hooking is logged and not rethrown, so the app keeps
 * running with whatever was already in the holder.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Singleton;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.apkplugin.Plugin;
import com.huawei.hae.mcloud.rt.utils.ReflectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

public class ActivityManagerProxy {
    private static final String TAG = "ActivityManagerProxy";

    /**
     * 代理IActivityManager实现启动Activity功能
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void hookActivityManager() {
        try {
            // The class is hidden API, so it is loaded by name; a ClassNotFoundException falls to
            // the outer catch and is only logged.
            Class clazz = Class.forName("android.app.ActivityManagerNative");
            /**
             * 在ActivityManagerNative中：<br>
             * static public IActivityManager getDefault(){
             *     return gDefault.get();
             *}
             */
            Object defaultObj = ReflectUtils.getStaticValue(clazz, "gDefault");
            // If the static field is still empty, getDefault is called to force it to be created.
            if (defaultObj == null) {
                // getDefault returns the manager itself, not its Singleton holder, so when this
                // call succeeds defaultObj takes the IActivityManager branch below.
                defaultObj = ReflectUtils.invokeStatic(clazz, "getDefault");
                if (defaultObj == null) {
                    // The field is read again only when getDefault also gave null.
                    defaultObj = ReflectUtils.getStaticValue(clazz, "gDefault");
                }
            }
            // 获取gDefault这个字段，想办法替换它
            Class<?> iActivityManager = Class.forName("android.app.IActivityManager");
            Class<?> singleClass = Class.forName("android.util.Singleton");

            // The branch depends on what was found: the manager interface itself, or a Singleton
            // that caches it. If defaultObj is null or neither type, nothing is hooked and nothing
            // is logged.
            Object newInstance = null;
            if (iActivityManager.isInstance(defaultObj)) { // 直接是IActivityManager实例
                // The proxy implements the interfaces that the real object's class declares and
                // passes every call to an ActivityHandler that holds the real object.
                newInstance = Proxy.newProxyInstance(defaultObj.getClass().getClassLoader(), defaultObj.getClass().getInterfaces(),
                        new ActivityHandler(defaultObj));
                /**
                 * 在ActivityManagerNative中：<br>
                 * static public IActivityManager getDefault(){
                 *     return gDefault.get();
                 *}
                 */
                Field field = null;
                try {
                    // The first choice is to replace the static gDefault outright. Any exception
                    // here, such as a missing field, switches to the ActivityManager holder.
                    field = ReflectUtils.getPrivateField(clazz, "gDefault");
                    field.setAccessible(true);
                    field.set(null, newInstance);
                } catch (Exception e) {
                    // 没有gDefault时替换ActivityManager中的IActivityManagerSingleton
                    Class activityManagerClass = Class.forName("android.app.ActivityManager");
                    // In the fallback, the holder's cached mInstance is overwritten so that its
                    // later get() calls return the proxy; exceptions raised here reach the outer
                    // catch.
                    field = ReflectUtils.getPrivateField(activityManagerClass, "IActivityManagerSingleton");
                    field.setAccessible(true);
                    Object singletonObj = field.get(null);
                    ReflectUtils.setValue(singletonObj, "mInstance", newInstance);
                }
            } else if (singleClass.isInstance(defaultObj)) { // gDefault是Singleton
                // mInstance is the Singleton's cached value. When it is still null, get() is
                // called once to create it and the field is read again. If it is null after that,
                // the next line throws and the outer catch logs it.
                Object instance = ReflectUtils.getValue(defaultObj, "mInstance");
                if (instance == null) {
                    ReflectUtils.invoke(defaultObj, "get");
                    instance = ReflectUtils.getValue(defaultObj, "mInstance");
                }
                newInstance = Proxy.newProxyInstance(instance.getClass().getClassLoader(), instance.getClass().getInterfaces(),
                        new ActivityHandler(instance));
                /**
                 * 将新的实例分别替换gDefault和mInstance
                 */
                ReflectUtils.setValue(defaultObj, "mInstance", newInstance);
                // The proxy is copied to a final local so the anonymous Singleton can capture it.
                Object finalInstance = newInstance;
                Field field = ReflectUtils.getPrivateField(clazz, "gDefault");
                field.setAccessible(true);
                // The new Singleton's create returns the same proxy, so a fresh lookup through
                // gDefault also yields the proxy.
                field.set(null, new Singleton() {
                    @Override
                    protected Object create() {
                        return finalInstance;
                    }
                });
            }
        } catch (Exception e) {
            // Reflection errors of every kind end here, and the hook is simply left out.
            LogTools.getInstance().e(TAG, "createActivityManager failed: ", e);
        }
    }

    /**
     * 获取系统服务名
     */
    public static String getName() {
        return Context.ACTIVITY_SERVICE;
    }

    /**
     * Holds the real activity manager. Each proxied call first has its argument array changed in
     * place where needed, then is forwarded to that manager.
     */
    private static class ActivityHandler implements InvocationHandler {
        private Object mDefaultActivityManager;

        public ActivityHandler(Object activityManager) {
            mDefaultActivityManager = activityManager;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();
            // For getIntentSender, args[1] is taken as the calling package. When it differs from
            // the container's package it is replaced; for example, a plugin's package name becomes
            // the host package name.
            if ("getIntentSender".equals(methodName)) {
                // Activity发通知要用到getIntentSender
                if (args != null && args.length > 1 && args[1] != null && args[1] instanceof String) {
                    // 如果Application内发启动Activity的通知均用宿主的packagename,对于某些接收不要求package的就没问题了
                    String packageName = (String) args[1];

                    String orgPackageName = Plugin.getContainerApplication().getPackageName();
                    if (!TextUtils.equals(packageName, orgPackageName)) {
                        args[1] = orgPackageName;
                    }
                }

                // Finds the first argument whose runtime class is exactly Intent[]; when the loop
                // breaks, i is that argument's index.
                boolean find = false;
                int i = 0;
                while (args != null && i < args.length) {
                    if (args[i] != null && args[i].getClass().equals(Intent[].class)) {
                        find = true;
                        break;
                    }
                    i++;
                }

                if (find) {
                    Intent[] intents = (Intent[]) args[i];
                    if (intents != null) {
                        for (int j = 0; j < intents.length; j++) {
                            Intent intent = intents[j];
                            // args[0] is read as the sender type. Only intents that are not null
                            // are converted, and only when the type is boxed as an Integer.
                            if (intent != null && (args[0].getClass().equals(int.class) || args[0].getClass().equals(Integer.class))) {
                                // Type 2 maps each intent to its activity-container intent and
                                // type 4 to its service-container intent. Other types leave the
                                // intents as they are.
                                int type = (Integer) args[0];
                                // 2: Activity类型的IntentSender, 4: Service类型的IntentSender
                                if (type == 2) {
                                    intents[j] = ApkPluginManager.getInstance().getBundleActivityIntent(intent);
                                } else if (type == 4) {
                                    intents[j] = ApkPluginManager.getInstance().getBundleServiceIntent(intent);
                                }
                            }
                        }
                    }
                }
            } else if ("checkGrantUriPermission".equals(methodName) || "grantUriPermissionFromOwner".equals(methodName)
                    || "getPersistedUriPermissions".equals(methodName) || "grantUriPermission".equals(methodName)) {
                // Applies from API 15 on. Every String argument that equals an installed bundle's
                // package name is replaced by the container package; the first match ends the
                // inner loop. The installed-bundle list is fetched again for each String argument.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && args != null && args.length > 0) {
                    // 处理Application组件内的Uri权限校验
                    for (int index = 0; index < args.length; index++) {
                        if (args[index] != null && args[index] instanceof String) {
                            String str = (String) args[index];
                            List<ApkPluginManager.BundleInfo> bundleInfoList = ApkPluginManager.getInstance().getInstalledBundles();
                            for (ApkPluginManager.BundleInfo bundleInfo : bundleInfoList) {
                                if (bundleInfo != null && str != null && str.equals(bundleInfo.packageName)) {
                                    args[index] = Plugin.getContainerApplication().getPackageName();
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            try {
                // Forwards the call to the real manager with the possibly rewritten arguments.
                return method.invoke(mDefaultActivityManager, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so the caller sees the manager's own exception,
                // such as a RemoteException. Without this, a checked exception would reach the
                // caller wrapped in an UndeclaredThrowableException.
                throw e.getTargetException();
            }
        }
    }
}
