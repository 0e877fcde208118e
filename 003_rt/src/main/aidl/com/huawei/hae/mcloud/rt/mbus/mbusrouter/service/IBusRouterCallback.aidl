package com.huawei.hae.mcloud.rt.mbus.mbusrouter.service;

/**
 * Answer of the router: the bundle's action URL (null when not found) and the result code.
 */
interface IBusRouterCallback {
    void onFindServiceResult(String bundleName, int errorCode);
}
