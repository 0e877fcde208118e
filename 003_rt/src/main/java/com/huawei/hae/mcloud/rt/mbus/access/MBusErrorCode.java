package com.huawei.hae.mcloud.rt.mbus.access;

/**
 * 服务总线的错误码.
 */
public interface MBusErrorCode {
    /** 成功 */
    int SUCCESS = 0;
    /** 未知错误 / 找不到bundle */
    int ERROR_UNKNOWN = -1;
    /** 无法连接路由 */
    int ERROR_ROUTER_CONNECT_FAILED = -2;
    /** 主线程中不能同步调用 */
    int ERROR_SYNC_CALL_IN_MAIN_THREAD = -4;
    /** bundle不存在 */
    int ERROR_BUNDLE_NOT_FOUND = -100;
    /** bundle不存在且安装失败 */
    int ERROR_BUNDLE_INSTALL_FAILED = -101;
    /** bundle尚未加载完成 */
    int ERROR_BUNDLE_NOT_LOADED = -103;
    /** 方法调用失败 */
    int ERROR_INVOKE_FAILED = -201;
}
