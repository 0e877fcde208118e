/*
 * Holds string pairs in one static ConcurrentHashMap shared by all callers for the life of the
 * process.
 */
package com.huawei.hae.mcloud.bundle.base.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 自带缓存工具类
 *
 */
class MemoryCache {

    private static ConcurrentHashMap<String, String> sCache = new ConcurrentHashMap<String, String>();

    private MemoryCache() {

    }

    /**
     * 数据存储
     * @param key
     * @param data
     */
    public static void put(String key, String data) {
        // ConcurrentHashMap rejects null keys and values, so such puts are ignored instead of
        // throwing.
        if(null != data && null != key)
            sCache.put(key, data);
    }

    /**
     * 数据提取
     * @param key
     * @return
     */
    public static String get(String key) {
        if(null != key)
            return sCache.get(key);

        return null;
    }


}
