/*
 * Builds a dynamic proxy around the system input-method-manager interface. For startInput and
 * windowGainedFocus, the proxy rewrites each EditorInfo's packageName to the container app's
 * package before forwarding the call. createInputMethodManager gets the binder from
 * ServiceManager, turns it into the interface through the hidden Stub.asInterface, and wraps it in
 * InputMethodHandler. It returns null instead of throwing when any step fails.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.content.Context;
import android.os.IBinder;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.apkplugin.Plugin;
import com.huawei.hae.mcloud.rt.utils.ReflectUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 由于webview中的处理，导致EditorInfo中的packageName字段由于不属于SDK主App，可能导致输入对话框闪退出来
 *
 */
public class InputMethodManagerProxy {
    private static final String TAG = "InputMethodManagerProxy";

    /**
     * 创建IInputMethodManager的代理，失败时返回null
     */
    public static Object createInputMethodManager() {
        try {
            // Any exception from here on, including a null interface when no binder was found,
            // makes the method log the error and return null.
            IBinder binder = ServiceManager.getService(Context.INPUT_METHOD_SERVICE);
            Object object = asInterface(binder);

            // The proxy implements the interfaces declared by the real object's class.
            return Proxy.newProxyInstance(object.getClass().getClassLoader(), object.getClass().getInterfaces()
                    , new InputMethodHandler(object));
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "createInputMethodManager failed: ", e);
        }
        return null;
    }

    /**
     * 获取系统服务名
     */
    public static String getName() {
        return Context.INPUT_METHOD_SERVICE;
    }

    private static class InputMethodHandler implements InvocationHandler {
        private Object mDefaultInputMethodManager;

        public InputMethodHandler(Object object) {
            mDefaultInputMethodManager = object;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // EditorInfo中的packageName统一改为主容器的packagename，比如webview
            String methodName = method.getName();
            // Only these two calls are rewritten. Each EditorInfo argument is changed in place,
            // and only when its package differs from the container's.
            if ("startInput".equals(methodName) || "windowGainedFocus".equals(methodName)) {
                if (args != null && args.length > 0) {
                    for (Object object : args) {
                        if (object instanceof EditorInfo) {
                            EditorInfo editorInfo = (EditorInfo) object;
                            if (!TextUtils.equals(Plugin.getContainerApplication().getPackageName(), editorInfo.packageName)) {
                                editorInfo.packageName = Plugin.getContainerApplication().getPackageName();
                            }
                        }
                    }
                }
            }
            Object result = null;
            try {
                result = method.invoke(mDefaultInputMethodManager, args);
            } catch (Exception e) {
                LogTools.getInstance().e(TAG, "input method invoke failed ：", e);
                e.printStackTrace();
                // Logs the error, then rethrows. A reflective wrapper is unwrapped to the real
                // manager's exception; other reflection errors are rethrown as they are.
                throw e instanceof InvocationTargetException ? ((InvocationTargetException) e).getTargetException() : e;
            }
            return result;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object asInterface(IBinder obj) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Loads the nested Stub class by its binary name. asInterface is static, so it is invoked
        // with a null receiver.
        Class clazz = Class.forName("com.android.internal.view.IInputMethodManager$Stub");
        Method method = ReflectUtils.getPrivateMethod(clazz, "asInterface", new Class[]{IBinder.class} );
        method.setAccessible(true);
        return method.invoke(null, obj);
    }

}
