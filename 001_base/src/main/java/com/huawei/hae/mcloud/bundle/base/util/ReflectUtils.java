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
     * @param filedName
     * @return
     */
    public static final String getFiledValue(String className, String filedName) {
        String value = "";
        try {
            // Returns "" on any failure, and "null" when the field exists but holds null. getField
            // finds public fields only, and the argument to get is ignored for static fields.
            Class mdmClass = Class.forName(className);
            Field fieldValue = mdmClass.getField(filedName);
            value = String.valueOf(fieldValue.get(mdmClass));
        } catch (Exception e) {
            MLog.w("Login" , "[ReflectUtils.getFiledValue] ", e);
        }
        return value;
    }
}
