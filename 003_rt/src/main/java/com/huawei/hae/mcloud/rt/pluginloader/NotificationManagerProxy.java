/*
 * Wraps the system notification service interface in a dynamic proxy so that calls carrying a
 * plugin's package name are sent under the container application's package name.
 * createNotificationManager gets the "notification" binder from ServiceManager, converts it
 * through the hidden INotificationManager.Stub.asInterface by reflection, and wraps the result in
 * NotificationHandler. Any failure in that chain is logged and produces null. getName returns the
 * same service name that is looked up.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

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

public class NotificationManagerProxy {
    private static final String TAG = "NotificationManagerProxy";

    /***
     * 创建代理系统通知服务的对象
     * @return NotificationManager
     */
    public static Object createNotificationManager() {
        try {
            IBinder b = ServiceManager.getService("notification");
            Object iNotificationManager = asInterface(b);
            // The proxy implements every interface of the concrete stub-proxy class, so it can be
            // used wherever the original service object was.
            Class<?>[] interfaces = iNotificationManager.getClass().getInterfaces();
            return Proxy.newProxyInstance(iNotificationManager.getClass().getClassLoader(),
                    interfaces, new NotificationHandler(iNotificationManager));
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "createNotificationManager failed: ", e);
            return null;
        }
    }

    public static String getName() {
        return "notification";
    }

    public static Object asInterface(IBinder b)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // The stub class is hidden from the public SDK, so both the class and its static
        // asInterface method are reached by name.
        Class<?> stubClass = Class.forName("android.app.INotificationManager$Stub");
        Method method = ReflectUtils.getPrivateMethod(stubClass, "asInterface", new Class[] { IBinder.class });
        method.setAccessible(true);
        // The receiver is null because asInterface is static.
        return method.invoke(null, b);
    }

    private static class NotificationHandler implements InvocationHandler {

        private Object mDefaultNotificationManager;

        public NotificationHandler(Object object) {
            this.mDefaultNotificationManager = object;

        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            // 将参数中的插件包名替换为容器应用包名
            String methodName = method.getName();
            // Only these method names have their argument rewritten; every other call passes
            // through unchanged.
            if ("enqueueToast".equals(methodName) || "cancelToast".equals(methodName)
                    || "enqueueNotification".equals(methodName) || "cancelNotification".equals(methodName)
                    || "cancelAllNotifications".equals(methodName) || "enqueueNotificationWithTag".equals(methodName)
                    || "enqueueNotificationWithTagPriority".equals(methodName)
                    || "cancelNotificationWithTag".equals(methodName)
                    || "setNotificationsEnabledForPackage".equals(methodName)
                    || "areNotificationsEnabledForPackage".equals(methodName)) {
                // The rewrite applies only when the first argument is a String. For example,
                // enqueueToast("com.example.plugin", ...) is forwarded with the container's
                // package name in that position.
                if (args != null && args.length > 0 && args[0] instanceof String) {
                    String packageName = (String)args[0];
                    // A call that already carries the container's package name is left as it is.
                    if (!TextUtils.equals(packageName, Plugin.getContainerApplication().getPackageName())) {
                        args[0] = Plugin.getContainerApplication().getPackageName();
                    }
                }
            }
            try {
                // args was changed in place above, so the real service receives the substituted
                // package name.
                return method.invoke(mDefaultNotificationManager, args);
            } catch (InvocationTargetException e) {
                // Unwrapping passes the service's own exception to the caller instead of the
                // reflection wrapper.
                throw e.getTargetException();
            }
        }
    }
}
