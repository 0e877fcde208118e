package com.huawei.hae.mcloud.rt.mbus.access;

/**
 * 服务提供者基类。子类在{@link MBusAccessProviderService}中按别名注册，
 * 其public方法可通过服务总线（{@link MBusAccess#callService}等）按方法名调用；
 * 首个参数为{@link CallbackEx}的方法是异步方法，通过该回调返回结果.
 */
public abstract class BaseServiceProvider {
}
