package com.huawei.hae.mcloud.rt.lib;

/**
 * 运行时库的构建配置.
 */
public final class BuildConfig {
    /** 调试构建：记录服务调用栈等调试信息 */
    public static final boolean DEBUG = false;
}
