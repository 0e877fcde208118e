package com.huawei.hae.ws.client;

/**
 * Empty marker interface that declares no methods.
 */
public interface SOAPElementHandler {

}
