package com.huawei.hae.mcloud.rt.mbus.mbusrouter.service;

import com.huawei.hae.mcloud.rt.mbus.mbusrouter.service.IBusRouterCallback;

/**
 * The bus router: finds the bundle that provides a service alias, installing it when asked.
 */
interface IBusRouterService {
    void findService(String bundleName, boolean forceInstall, IBusRouterCallback callback);
}
