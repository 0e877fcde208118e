package com.huawei.hae.mcloud.rt.mbus.access;

/**
 * 消息发送结果回调.
 */
public interface MessageCallback<T> {
    /**
     * Reports, per target bundle, the result code and the message that was sent.
     */
    void onMessageSent(String bundle, int resultCode, T message);
}
