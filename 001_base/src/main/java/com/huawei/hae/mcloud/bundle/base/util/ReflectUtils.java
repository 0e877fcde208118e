/*
 * Reads a public static field of a class named at run time and returns its value as text.
 */
package com.huawei.hae.mcloud.bundle.base.util;

import com.huawei.hae.mcloud.bundle.log.MLog;

import java.lang.reflect.Field;

/**
 * 反射类
 *
 */
public class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * 获取某类某公有静态变量的值
     *
     * @param className
     * @param fieldName
     * @return
     */
    public static final String getFiledValue(String className, String fieldName) {
        String value = "";
        try {
            Class clazz = Class.forName(className);
            Field field = clazz.getField(fieldName);
            // The argument is ignored for a static field. Any failure returns "", and a null field
            // value gives "null".
            value = String.valueOf(field.get(clazz));
        } catch (Exception e) {
            MLog.w("Login" , "[ReflectUtils.getFiledValue] ", e);
        }
        return value;
    }
}
