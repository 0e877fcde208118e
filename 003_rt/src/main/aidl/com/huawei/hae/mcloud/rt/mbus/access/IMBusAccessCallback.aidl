package com.huawei.hae.mcloud.rt.mbus.access;

import com.huawei.hae.mcloud.rt.mbus.access.CallbackResults;

/**
 * Result callback handed to bus services: carries the call's results back to the caller.
 */
interface IMBusAccessCallback {
    void onResult(in CallbackResults results);
}
