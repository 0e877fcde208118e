package com.huawei.hae.mcloud.rt.mbus.access;

/**
 * 服务总线的错误码.
 */
public interface MBusErrorCode {
}
