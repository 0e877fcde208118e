/*
 * Stand-in for the maker's framework class com.huawei.it.common.saas.address.AddressAdapter, whose
 * original asks the address service for a service's URLs. Here the URLs come from a setting: the
 * system property "address.&lt;serviceName&gt;" holding "TYPE:url" entries separated by commas,
 * e.g. "REST:http://127.0.0.1:8080/svc,SOAP:http://127.0.0.1:8081/ws/Port".
 */
package com.huawei.it.common.saas.address;

import com.huawei.it.common.exception.ApplicationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressAdapter {

	private static String addrEndpoint;

	/** The address service endpoint; kept, not called: the URLs come from the setting. */
	public static void setAddrEndpoint(String endpoint) {
		addrEndpoint = endpoint;
	}

	public static List<Map> getMultiWebServiceEndpointsByRest(AddressParameter parameter)
			throws ApplicationException {
		String key = "address." + parameter.getServiceName();
		String setting = System.getProperty(key);
		if (setting == null || setting.trim().length() == 0) {
			Map detail = new HashMap();
			detail.put("detail", "no address for service " + parameter.getServiceName() + ", set " + key);
			throw new ApplicationException("A0000205", detail);
		}
		List<Map> list = new ArrayList<Map>();
		for (String entry : setting.split(",")) {
			entry = entry.trim();
			int idx = entry.indexOf(':');
			Map address = new HashMap();
			address.put("url_type", entry.substring(0, idx));
			address.put("url", entry.substring(idx + 1));
			list.add(address);
		}
		return list;
	}

	public static Map getWebServiceEndpointAddressWithType(AddressParameter parameter)
			throws ApplicationException {
		return getMultiWebServiceEndpointsByRest(parameter).get(0);
	}

	public static String getWebServiceEndpointAddress(AddressParameter parameter) throws ApplicationException {
		return (String) getWebServiceEndpointAddressWithType(parameter).get("url");
	}
}
