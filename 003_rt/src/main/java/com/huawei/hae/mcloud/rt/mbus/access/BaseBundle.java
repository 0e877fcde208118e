/*
 * Base for bundles reachable on the service bus. Subclasses decide how connect obtains a target
 * and how invoke reaches it. In-process subclasses share invokeMethod, which uses findMethod to
 * find a public method by name, calls it reflectively and unwraps exceptions thrown by the target.
 * The short invoke overload passes null parameter types, so the method is chosen by argument count
 * and runtime types.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import android.content.Context;

import com.huawei.hae.mcloud.rt.utils.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 服务总线上的一个bundle：按名称访问，连接后可调用其服务方法.
 */
public abstract class BaseBundle {

    protected final String mName;

    /**
     * Set through setIsSmartLoad; not read within this class.
     */
    protected boolean mIsSmartLoad;

    public BaseBundle(String name) {
        mName = name;
    }

    /**
     * 连接bundle，结果码0表示成功.
     */
    public abstract void connect(Context context, CallbackEx<Void> callback);

    public abstract boolean isConnected();

    /**
     * 缓存的bundle信息是否仍可用.
     */
    public abstract boolean isValidate();

    /**
     * 调用服务方法；classes为null时按参数个数和类型匹配方法.
     */
    public abstract Object invoke(String method, Class[] classes, Object... args) throws Exception;

    public Object invoke(String method, Object... args) throws Exception {
        return invoke(method, null, args);
    }

    /**
     * 方法是否为异步方法（首个参数为{@link CallbackEx}）.
     */
    public abstract boolean hasAsyncMethod(String method);

    public void setIsSmartLoad(boolean isSmartLoad) {
        mIsSmartLoad = isSmartLoad;
    }

    /**
     * 在本进程的服务对象上按名称调用方法，目标方法抛出的异常原样抛出.
     */
    protected static Object invokeMethod(Object service, String method, Class[] classes, Object[] args) throws Exception {
        // Null args means a call with no arguments.
        if (args == null) {
            args = new Object[0];
        }
        // Only public methods, including inherited ones, are searched, because findMethod uses
        // getMethods.
        Method m = findMethod(service.getClass(), method, classes, args);
        if (m == null) {
            throw new NoSuchMethodException(service.getClass().getName() + "." + method);
        }
        m.setAccessible(true);
        try {
            return m.invoke(service, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof Exception ? (Exception) cause : e;
        }
    }

    protected static Method findMethod(Class<?> cls, String method, Class[] classes, Object[] args) {
        // The first match in getMethods order wins. That order is unspecified, so either of two
        // overloads that both accept the arguments may be picked.
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(method)) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            // With explicit types, only an identical parameter list matches and args are ignored.
            if (classes != null) {
                if (java.util.Arrays.equals(types, classes)) {
                    return m;
                }
                continue;
            }
            if (types.length == args.length && matches(types, args)) {
                return m;
            }
        }
        return null;
    }

    /**
     * 首个参数为CallbackEx的同名方法.
     */
    protected static boolean hasAsyncMethod(Class<?> cls, String method) {
        for (Method m : cls.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            // Only the first parameter is checked, in line with the convention that an async
            // method takes its CallbackEx first.
            if (m.getName().equals(method) && types.length > 0 && CallbackEx.class.isAssignableFrom(types[0])) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            Object arg = args[i];
            Class<?> type = ReflectUtils.wrap(types[i]);
            // Primitive parameters are compared through their wrapper, so an Integer matches int.
            // A null argument matches any reference type but no primitive.
            if (arg == null ? types[i].isPrimitive() : !type.isInstance(arg)) {
                return false;
            }
        }
        return true;
    }
}
