/*
 * Reads and writes fields, finds constructors and methods, creates instances and invokes methods
 * through reflection, including non-public members. Lookups scan a class's declared members by
 * name, then match parameter lists with checkArgClasses, which accepts a boxed argument class for
 * a primitive parameter and treats null entries as wildcards. The field-access and invoke helpers
 * repeat the lookup on each superclass up to, but not including, Object. Convenience overloads
 * take parameter classes from the arguments' runtime classes, and most failures are logged through
 * LogTools and returned as null or false instead of thrown.
 */
package com.huawei.hae.mcloud.rt.utils;

import com.huawei.hae.mcloud.bundle.log.LogTools;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class ReflectUtils {

    private static final String TAG = ReflectUtils.class.getSimpleName();

    /**
     * A missing class, or any failure from the overloads below, is logged and gives null.
     */
    public static <T> T newInstance(String className, Object... args) {
        try {
            Class<?> cl = Class.forName(className);
            return newInstance(cl, args);
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "Failed to create instance for class: " + className, e);
        }
        return null;
    }

    /**
     * Parameter classes come from the arguments' runtime classes, so each argument must be
     * non-null. A constructor whose parameter is a supertype of the argument, such as Object for a
     * String, is not matched.
     */
    public static <T> T newInstance(Class<?> cl, Object... args) {
        return newInstance(cl, getArgClasses(args), args);
    }

    public static <T> T newInstance(Class<?> cl, Class<?>[] argClasses, Object... args) {
        try {
            // If no declared constructor matches, this is null and the next line throws; the catch
            // below turns that into a null result. Forcing accessibility makes private
            // constructors usable.
            Constructor<?> ctr = getPrivateConstructor(cl, argClasses);
            ctr.setAccessible(true);
            return (T) ctr.newInstance(args);
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "newInstance(Class<?>,Class<?>[],Object...)" + "Failed to create instance for class: " + cl.getName());
        }
        return null;
    }


    /**
     * Searches cl, then each superclass, for the named field. It reads with a null receiver, which
     * works for static fields; for an instance field the read throws, is logged, and gives null.
     */
    public static <T> T getStaticValue(Class<?> cl, String fieldName) {
        Field field = null;
        try {
            for (; field == null && cl != null && cl != Object.class; cl = cl.getSuperclass()) {
                try {
                    field = getPrivateField(cl, fieldName);
                } catch (Exception e) {
                    LogTools.getInstance().e(TAG, e.getMessage());
                }
            }
            if (null == field) {
                return null;
            }
            field.setAccessible(true);
            return (T) field.get(null);
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "Failed to get value for:", e);
        }
        return null;
    }

    /**
     * 通过反射机制将私有变量获取出来
     * @param cl  要获取的私有变量所在的类
     * @param fieldName 要获取的私有变量名称
     */
    public static Field getPrivateField(Class<?> cl, String fieldName) {

        // Only fields declared directly on cl are searched, of any visibility, which is why
        // callers walk superclasses themselves. The first name match wins, and null means not
        // found.
        Field[] fields = cl.getDeclaredFields();
        if(fields != null){
            for(int i =0; i < fields.length ; i++){
                if(fields[i].getName().equals(fieldName)){
                    return fields[i];
                }
            }
        }


        return null;
    }

    /**
     * 比较两个类的参数是否相等，为null的参数类型视为匹配，包装类型与对应的基本类型视为匹配
     */
    private static boolean checkArgClasses(Class<?>[] argClasses1,Class<?>[] argClasses2){
            // argClasses1 is the requested list and argClasses2 the declared parameter types. Both
            // null counts as a match; only one null does not.
            if(argClasses1 == null && argClasses2 == null){
                return true;
            }
            if(argClasses1 == null || argClasses2 == null){
                return false;
            }
            if(argClasses1.length != argClasses2.length){
                return false;
            }
            for(int i =0 ; i < argClasses1.length ; i++ ){
                // A position matches when either entry is null, the names are equal, or the
                // requested class wraps the declared primitive. This works one way only: a
                // requested Integer.class matches a declared int, but a requested int.class does
                // not match a declared Integer, and no subtype check is made.
                if(argClasses1[i] != null && argClasses2[i] != null
                        && !argClasses1[i].getName().equals(argClasses2[i].getName())
                        && argClasses1[i] != wrap(argClasses2[i])){
                    return false;
                }
            }
        return true;
    }

    /**
     * 基本类型对应的包装类型，其他类型原样返回
     */
    public static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        // void is the only primitive left after the eight checks above.
        return Void.class;
    }

    /**
     * 通过反射机制将类的私有构造函数获取出来
     * @param cl  要获取的私有构造函数所在的类
     * @param argClasses 要获取构造函数的参数列表
     */
    public static Constructor getPrivateConstructor(Class<?> cl, Class<?>[] argClasses) {

        // Returns the first constructor in the declared array whose parameters match. The
        // reflection API does not fix that array's order, so when null wildcards let several
        // constructors match, which one wins is unspecified.
        Constructor<?>[] constructors = cl.getDeclaredConstructors();
        if(constructors != null){
            for(int i = 0; i < constructors.length; i++){
                Class<?>[] args = constructors[i].getParameterTypes();
                if(checkArgClasses(argClasses,args)){
                    return constructors[i];
                }
            }
        }

        return null;
    }

    /**
     * 通过反射机制将类的私有方法获取出来
     * @param cl  要获取的私有方法所在的类
     * @param methodName 要获取的方法名称
     * @param argClasses 要获取方法的参数列表
     */
    public static Method getPrivateMethod(Class<?> cl,String methodName, Class<?>[] argClasses) {

        // Filters by name first and looks only at methods declared on cl itself.
        Method[] methods = cl.getDeclaredMethods();
        if(methods != null){
            for(int i = 0 ;i < methods.length; i++){
                if(methods[i].getName().equals(methodName)){
                    Class<?>[] args = methods[i].getParameterTypes();
                    if(checkArgClasses(argClasses,args)){
                        return methods[i];
                    }
                }
            }
        }

        return null;
    }

    /**
     * A null target or field name returns null at once. Otherwise it walks up from the target's
     * runtime class, stopping before Object. A miss is logged with a new Exception so the log
     * carries the caller's stack.
     */
    public static <T> T getValue(Object target, String fieldName) {
        if (target == null || fieldName == null) {
            return null;
        }
        Field field = null;
        Class<?> cl = null;
        try {
            cl = target.getClass();
            while (field == null && cl != null && cl != Object.class) {
                field = getPrivateField(cl, fieldName);
                cl = cl.getSuperclass();
            }

            if (null == field) {
                LogTools.getInstance().e(TAG, "Failed to find filed:" + fieldName + " in " + target, new Exception());
                return null;
            }

            field.setAccessible(true);
            return (T) field.get(target);
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "Failed to get value for:", e);
        }
        return null;
    }

    public static boolean setValue(Object target, String fieldName, Object value) {
        try {
            // A null target throws from getClass; that is caught and reported as false.
            return setValue(target.getClass(), target, fieldName, value);
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "Failed to set value for: " + fieldName, e);
        }
        return false;
    }

    /**
     * Returns true only after the value is written. A null target works for static fields. A wrong
     * value type, or an instance field with a null target, throws from Field.set and gives false.
     */
    public static boolean setValue(Class<?> cl, Object target, String fieldName, Object value) {
        try {
            Field field;
            field = null;
            while (field == null && cl != null && cl != Object.class) {
                field = getPrivateField(cl, fieldName);
                cl = cl.getSuperclass();
            }
            if (field == null) {
                LogTools.getInstance().e(TAG, "Failed to find filed " + fieldName + " in: " + cl);
                return false;
            }
            field.setAccessible(true);
            field.set(target, value);
            return true;
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "Failed to set value for: " + fieldName, e);
        }
        return false;
    }

    /**
     * Same superclass walk as getValue, but returns the Field itself without making it accessible.
     */
    public static Field findField(Class<?> cl, String fieldName) {
        Field field = null;
        while (cl != null && cl != Object.class) {
            try {
                field = getPrivateField(cl, fieldName);
                if (field != null) {
                    return field;
                }
            } catch (Exception e) {
                LogTools.getInstance().e(TAG, e.getMessage(), e);
            }
            cl = cl.getSuperclass();
        }
        return null;
    }

    public static <T> T invokeStatic(String className, String method, Object... args) {
        try {
            Class<?> cls = Class.forName(className);
            return invokeStatic(cls, method, args);
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "Failed to invoke method: " + method, e);
        }
        return null;
    }

    /**
     * Explicit parameter classes allow null arguments and let a declared primitive or supertype be
     * named exactly.
     */
    public static <T> T invokeStatic(String cls, String method, Class<?>[] paramClz, Object... args) {
        try {
            Class<?> clss = Class.forName(cls);
            return invoke(clss, null, method, paramClz, args);
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "Failed to invoke method: " + method, e);
            return null;
        }
    }

    public static <T> T invokeStatic(Class<?> cl, String method, Object... args) {
        // This runs outside any try block, so a null argument throws instead of returning null.
        Class<?>[] argClasses = getArgClasses(args);
        return invoke(cl, null, method, argClasses, args);
    }

    public static <T> T invoke(String cl, Object object, String method, Object... args) {
        Class<?>[] argClasses = getArgClasses(args);
        return invoke(cl, object, method, argClasses, args);
    }

    public static <T> T invoke(String cl, Object object, String method, Class<?>[] argClasses, Object... args) {
        try {
            Class<?> clss = Class.forName(cl);
            return invoke(clss, object, method, argClasses, args);
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "Failed to invoke method: " + method, e);
            return null;
        }
    }

    /**
     * The search starts at the object's runtime class; a null object throws from getClass.
     */
    public static <T> T invoke(Object object, String method, Object... args) {
        Class<?>[] argClasses = getArgClasses(args);
        return invoke(object.getClass(), object, method, argClasses, args);
    }

    public static <T> T invoke(Object object, String method, Class<?>[] argClasses, Object... args) {
        return invoke(object.getClass(), object, method, argClasses, args);
    }

    /**
     * Looks on cl first, then on each superclass below Object, and takes the first match; lookup
     * exceptions are ignored so the search goes on. A null result is ambiguous. It comes from a
     * void or null-returning method as well as from a missing method or a failure, including an
     * exception thrown by the invoked method itself, which is only logged.
     */
    public static <T> T invoke(Class<?> cl, Object object, String method, Class<?>[] argClasses, Object[] args) {
        Method m = null;
        try {

            m = getPrivateMethod(cl, method, argClasses);
        } catch (Exception e) {
        }

        if (m == null) {
            Class<?> superCl = cl.getSuperclass();
            while (m == null && superCl != null && superCl != Object.class) {
                try {
                    m = getPrivateMethod(superCl, method, argClasses);
                } catch (Exception e) {
                }
                superCl = superCl.getSuperclass();
            }
        }
        if (m == null) {
            LogTools.getInstance()
                    .e(TAG, "Cannot find method <" + method + "> in class:" + cl.getName(),
                            new NoSuchMethodException());
            return null;
        }
        try {
            m.setAccessible(true);
            return (T) m.invoke(object, args);
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "Failed to invoke method: " + method, e);

        }
        return null;
    }

    public static Method findMethod(Class<?> cl, String methodName, Class<?>... parameterTypes) {
        return findMethod(cl, methodName, true, parameterTypes);
    }

    /**
     * Same search as invoke, but it returns the Method. printException only decides whether a
     * NoSuchMethodException is attached to the log for a stack trace; a miss is logged either way.
     */
    public static Method findMethod(Class<?> cl, String methodName, boolean printException, Class<?>... parameterTypes) {
        Method m = null;
        try {
            m = getPrivateMethod(cl, methodName, parameterTypes);
        } catch (Exception e) {
        }

        if (m == null) {
            cl = cl.getSuperclass();
            while (m == null && cl != null && cl != Object.class) {
                try {
                    m = getPrivateMethod(cl, methodName, parameterTypes);
                } catch (Exception e) {
                }
                cl = cl.getSuperclass();
            }
        }
        if (m == null) {
            Exception e = printException ? new NoSuchMethodException() : null;
            LogTools.getInstance().e(TAG, "can not be found method: " + methodName, e);
        }
        return m;
    }

    /**
     * A null array or null element throws NullPointerException. Calling with no arguments gives an
     * empty array, which matches only members without parameters.
     */
    private static Class<?>[] getArgClasses(Object[] args) {
        int len = args.length;
        Class<?>[] ac = new Class[len];
        for (int i = 0; i < len; i++) {
            ac[i] = args[i].getClass();
        }
        return ac;
    }

    /**
     * Lists only the methods declared directly on cl, logged at error level between separator
     * lines.
     */
    public static void dumpDeclaredMethods(Class<?> cl) {
        Method[] methods = cl.getDeclaredMethods();
        LogTools.getInstance().e(TAG, "==== Class " + cl.getSimpleName() + " =====");
        for (Method m : methods) {
            LogTools.getInstance().e(TAG, m.toString());
        }
        LogTools.getInstance().e(TAG, "=======================================");
    }
}
