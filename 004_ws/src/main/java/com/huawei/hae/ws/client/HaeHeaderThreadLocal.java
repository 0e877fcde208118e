/*
 * Keeps one header string per thread in a static ThreadLocal, so a value set on one thread is read
 * back only on that same thread; clearing stores null.
 */
package com.huawei.hae.ws.client;

public final class HaeHeaderThreadLocal {
    private static final ThreadLocal<String> HAE_HEADER_LOCAL = new ThreadLocal<String>();
    
    private HaeHeaderThreadLocal() {
        // nothing to do
    }
    
    public static void setHaeHeader(String haeHeader) {
        HAE_HEADER_LOCAL.set(haeHeader);
    }
    
    public static String getHaeHeader() {
        return HAE_HEADER_LOCAL.get();
    }
    
    public static void clearHaeHeader() {
        setHaeHeader(null);
    }
}
