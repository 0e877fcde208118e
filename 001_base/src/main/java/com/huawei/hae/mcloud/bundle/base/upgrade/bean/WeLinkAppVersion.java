/*
 * Mirrors a store's JSON version-check reply: a top-level status and message, plus a nested result
 * whose status feeds the derived version_status.
 */
package com.huawei.hae.mcloud.bundle.base.upgrade.bean;

/**
 * WeLink应用商店版本检查结果
 *
 */
public class WeLinkAppVersion {

    /** "1"表示请求成功 */
    public String status;
    public String msg;
    public Result result;
    /** 101/102/103/104，由result.status换算 */
    public int version_status;

    /**
     * 版本检查结果
     *
     */
    public static class Result {
        public String status;
    }
}
