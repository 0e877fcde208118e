/*
 * Carries one store version-check result; toString prints both fields on one line, which is handy
 * for logging.
 */
package com.huawei.hae.mcloud.bundle.base.upgrade.bean;

/**
 * MAM应用商店版本检查结果
 *
 */
public class MamAppVersion {

    /** 商店在bundleId中返回结果码 */
    public String bundleId;
    /** 101/102/104，由bundleId换算 */
    public int version_status;

    @Override
    public String toString() {
        return "MamAppVersion{bundleId='" + bundleId + "', version_status=" + version_status + "}";
    }
}
