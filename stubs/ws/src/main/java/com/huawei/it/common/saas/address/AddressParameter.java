/*
 * Stand-in for the maker's framework class com.huawei.it.common.saas.address.AddressParameter: what
 * an address look-up asks for (service, action list, call type, environment, region, version and
 * extra key/values).
 */
package com.huawei.it.common.saas.address;

import java.util.HashMap;
import java.util.Map;

public class AddressParameter {

	private String serviceName;
	private String actionlistAlias;
	private String callType;
	private String environment;
	private String region;
	private String version;
	private final Map<String, Object> extMap = new HashMap<String, Object>();

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setActionlistAlias(String actionlistAlias) {
		this.actionlistAlias = actionlistAlias;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void putKeyValue2ExtMap(String key, Object value) {
		extMap.put(key, value);
	}
}
