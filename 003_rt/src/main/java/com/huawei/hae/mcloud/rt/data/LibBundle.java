/*
 * Bundle kind for a service-only library. It reports the LIB index and addresses its services with
 * the same local action URL as internal bundles.
 */
package com.huawei.hae.mcloud.rt.data;

import com.huawei.hae.mcloud.rt.MCloudRunTime;

/**
 * 库bundle：只提供服务，服务提供类在运行时进程中加载.
 */
public class LibBundle extends BaseBundle {

    public LibBundle(MCloudRunTime application) {
        super(application);
    }

    @Override
    public int getBundleType() {
        return BundleType.LIB.getIndex();
    }

    @Override
    public String buildActionURL(String serviceAlias) {
        return buildLocalActionURL(serviceAlias);
    }
}
