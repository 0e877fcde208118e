/*
 * Result holder filled by Network.execute; its public fields are set and read directly.
 */
package com.huawei.hae.mcloud.bundle.base.network;

import java.util.Map;

/**
 * 同步请求的返回：状态码、响应头(名称小写)、结果、异常
 *
 */
public class NetworkResponse<T> {

    /** http状态码，请求未到达服务端时为-1 */
    public int code;
    public Map<String, String> headers;
    public T result;
    /** 失败原因，成功时为null */
    public Exception exception;
}
