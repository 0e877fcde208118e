/*
 * Looks up the service's registered addresses and picks one of them. getURLList turns HAE header
 * map entries into an AddressParameter for AddressAdapter's REST lookup. execute rejects an empty
 * result, stores the whole list, and lets loadBalance pick one entry at random; that entry's url
 * and url_type become the call target. All results go into PolicyInputInfo, and the method returns
 * null.
 */
package com.huawei.hae.ws.client.policy.impl;

import com.huawei.hae.ws.client.policy.ClientPolicy;
import com.huawei.hae.ws.client.policy.IPolicy;
import com.huawei.hae.ws.client.policy.PolicyInputInfo;
import com.huawei.hae.ws.util.IPTool;
import com.huawei.it.common.exception.ApplicationException;
import com.huawei.it.common.saas.address.AddressAdapter;
import com.huawei.it.common.saas.address.AddressParameter;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 获取地址URL列表策略，并使用负载均衡算法
 * <p/>
 * <p/>
 */
public class GetURLListPolicyImpl extends ClientPolicy implements IPolicy {

	@Override
	public Object execute(PolicyInputInfo policyInputInfo) throws ApplicationException {
		List urlList = getURLList(policyInputInfo.getHaeMap());
		// An empty list stops the call with code A0000205 and the service name, so later steps
		// always find urlList set and non-empty.
		if (urlList.isEmpty()) {
			throw new ApplicationException("A0000205", "no address for service " + policyInputInfo.getHaeMap().get("service"));
		}
		policyInputInfo.setUrlList(urlList);

		// 实现负载均衡算法
		Map addressMap = loadBalance(urlList);
		policyInputInfo.setAddressMap(addressMap);

		// Each list element is a Map whose url and url_type entries become the call target.
		String url = (String) addressMap.get("url");
		String urlType = (String) addressMap.get("url_type");

		policyInputInfo.setUrl(url);
		policyInputInfo.setUrlType(urlType);

		return null;
	}

	private static Map loadBalance(List urlList) {
		Random random = new Random();
		// Picks uniformly at random; execute has turned away an empty list before.
		int idx = random.nextInt(urlList.size());
		return (Map) urlList.get(idx);
	}

	/**
	 * 获取服务地址列表
	 * 
	 * @return -
	 */
	public static List getURLList(Map haeMap) throws ApplicationException {
		AddressParameter param = new AddressParameter();
		// The header keys action, actiontype, env, region, service and version fill the query
		// fields; the local host name and the cn and client values go in as extra entries.
		param.setActionlistAlias((String) haeMap.get("action"));
		param.setCallType((String) haeMap.get("actiontype"));
		param.setEnvironment((String) haeMap.get("env"));
		param.setRegion((String) haeMap.get("region"));
		param.setServiceName((String) haeMap.get("service"));
		param.setVersion((String) haeMap.get("version"));
		param.putKeyValue2ExtMap("call_address_ip", IPTool.getLocalName());
		param.putKeyValue2ExtMap("customize", haeMap.get("cn"));
		param.putKeyValue2ExtMap("client", haeMap.get("client"));

		return AddressAdapter.getMultiWebServiceEndpointsByRest(param);
	}

}
