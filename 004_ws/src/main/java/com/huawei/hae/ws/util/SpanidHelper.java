/*
 * Gives the proxy's header a fresh random span id, moving any existing span id to parentid, and
 * writes the result back as header JSON. The map is copied first, so the map stored on the proxy
 * keeps its original spanid.
 */
package com.huawei.hae.ws.util;

import com.huawei.hae.ws.ServiceProxy;
import com.huawei.it.common.exception.ApplicationException;
import com.huawei.it.common.framework.json.JSONUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.StringUtils;

/**
 * 配置spanid
 * 
 */
public class SpanidHelper {

	public static void setSpanid(ServiceProxy proxy) throws ApplicationException {
		Map haeMap = proxy.getHaeMap();
		if (haeMap == null) {
			haeMap = JSONUtils.json2Map(proxy.getHaeHeader());
			proxy.setHaeMap(haeMap);
		}
		// 在副本上设置spanid，调用方传入的haeMap保持不变
		haeMap = new HashMap(haeMap);

		String originSpanid = (String) haeMap.get("spanid");
		if (StringUtils.isNotBlank(originSpanid)) {
			haeMap.put("parentid", originSpanid);
		}
		// The new span id is the decimal text of a random long passed through Math.abs.
		haeMap.put("spanid", String.valueOf(Math.abs(new Random().nextLong())));
		proxy.setHaeHeader(JSONUtils.mapToJson(haeMap));
	}
}
