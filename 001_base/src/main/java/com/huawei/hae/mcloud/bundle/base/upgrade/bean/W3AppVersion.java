/*
 * Plain holder for a store version-check reply and its derived status.
 */
package com.huawei.hae.mcloud.bundle.base.upgrade.bean;

/**
 * W3应用商店版本检查结果
 *
 */
public class W3AppVersion {

    public String status;
    public int MS_LATEST_VERSION;
    /** 101/102/103/104，由status和MS_LATEST_VERSION换算 */
    public int version_status;
}
