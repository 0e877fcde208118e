package com.huawei.hae.ws.client;

import org.apache.axis.client.Call;

/**
 * Lets a caller adjust an Axis Call before it is used and return the Call to invoke.
 */
public interface SoapCallBack {
	/**
	 * 初始化Call调用
	 * @param call
	 * @return
	 */
	public Call initCall(Call call);

}
