package com.huawei.hae.ws.client.policy;

/**
 * 策略包装类，调用远程服务的住策略
 * <p/>
 * <p/>
 */
public abstract class ClientPolicy implements IPolicy {

}
