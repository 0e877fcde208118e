package com.huawei.hae.ws.client.policy;

import com.huawei.it.common.exception.ApplicationException;

/**
 * HAE客户端服务代理策略包装类接口
 * <p/>
 * <p/>
 */
public interface IPolicy {
	/**
	 * 执行策略
	 *
	 * @param policyInputInfo
	 * @return
	 * @throws ApplicationException
	 */
	Object execute(PolicyInputInfo policyInputInfo) throws ApplicationException;

}
