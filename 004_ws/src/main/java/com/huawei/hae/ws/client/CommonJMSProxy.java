/*
 * Delivers the parameter string as a message to a queue instead of making an HTTP call. The
 * endpoint is read as "factory:queue", and the system HAEHead travels as a message property.
 * Because the queue sends no reply, success returns the fixed text {"result":"true"}. The
 * XML-style execute overload does nothing and returns null.
 */
package com.huawei.hae.ws.client;

import com.huawei.hae.ws.ServiceProxy;
import com.huawei.it.common.exception.ApplicationException;
import com.huawei.it.common.exception.CommonException;
import com.huawei.it.common.mq.MessageController;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CommonJMSProxy extends ServiceProxy {

	private static final Logger LOGGER = Logger.getLogger(CommonJMSProxy.class);

	public String execute(String wsdl, String methodName, String xmlRequest, boolean isTokenAuth, boolean isAllInOne) throws ApplicationException {
		return null;
	}

	@Override
	public String execute(Object parameter, boolean isTokenAuth) throws ApplicationException {

		// 解析endpoint，提取infoFactory,infoQueue
		String endpoint = this.getEndpoint();
		// StringUtils.split drops empty pieces, so "cf1:q1" yields cf1 and q1; if there is no
		// colon, array[1] throws ArrayIndexOutOfBoundsException, and any parts after the second
		// are ignored.
		String[] array = StringUtils.split(endpoint, ":");

		String infoFactory = array[0];
		String infoQueue = array[1];

		Map headProp = new HashMap(1);
		// 放入HAEHead信息
		headProp.put("HAEHead", this.getHaeHeader());

		// 记录日志
		LOGGER.debug("infoFactory:" + infoFactory);
		LOGGER.debug("infoQueue:" + infoQueue);
		LOGGER.debug("body:" + (String) parameter);
		LOGGER.debug("headProp:" + headProp);

		// 将消息写入mq中
		try {
			// A send failure, reported as CommonException, is rethrown wrapped in
			// ApplicationException.
			MessageController.sendMessage(infoFactory, infoQueue, (String) parameter, headProp);
		} catch (CommonException e) {

			throw new ApplicationException(e);
		}

		// jms本身没有返回结果，将返回结果设置为{"result":"true"}
		return "{\"result\":\"true\"}";
	}

}
