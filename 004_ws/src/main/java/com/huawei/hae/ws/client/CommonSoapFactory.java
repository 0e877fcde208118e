/*
 * Builds CommonSoapPortProxy instances from either a direct endpoint or one resolved from an
 * AddressParameter. Credentials are given directly or looked up by J2C alias, and every
 * credentialed path ends in getProxy4Endpoint(endpoint, uid, token, tokenType), which sets the
 * token.
 */
package com.huawei.hae.ws.client;

import com.huawei.it.common.exception.ApplicationException;
import com.huawei.it.common.saas.address.AddressAdapter;
import com.huawei.it.common.saas.address.AddressParameter;
import com.ibm.ws.security.auth.j2c.WSDefaultPrincipalMapping;
import com.ibm.ws.security.util.AuthData;

public class CommonSoapFactory {
	public CommonSoapPortProxy getProxy4J2CAlias4AddressAlias(
			AddressParameter addressParameter, String j2cAlias, String tokenType)
			throws ApplicationException {
		String endpoint = getWebServiceEndpointAddress(addressParameter);
		// An alias lookup that finds no auth data throws IllegalArgumentException before any proxy
		// is built.
		AuthData ad = getAuthDataInt(j2cAlias);
		// The alias password is passed as the token.
		return getProxy4Endpoint(endpoint, ad.uid, ad.psw, tokenType);
	}

	public CommonSoapPortProxy getProxy4AddressAlias(
			AddressParameter addressParameter, String uid, String token,
			String tokenType) throws ApplicationException {
		String endpoint = getWebServiceEndpointAddress(addressParameter);
		return getProxy4Endpoint(endpoint, uid, token,
				tokenType);
	}
	
	private AuthData getAuthDataInt(String j2cAlias){
		AuthData ad = WSDefaultPrincipalMapping.getAuthDataInt(j2cAlias);
		// A null result means the alias is unknown, and this is reported with the alias in the
		// message.
		if (null == ad) {
			throw new IllegalArgumentException("j2cAlias[" + j2cAlias
					+ "] is not found");
		}
		return ad;
	}
	
	public CommonSoapPortProxy getProxy4J2CAlias4Endpoint(String endpoint,
			String j2cAlias, String tokenType) throws ApplicationException {
		AuthData ad = getAuthDataInt(j2cAlias);
		return getProxy4Endpoint(endpoint, ad.uid, ad.psw, tokenType);

	}

	public CommonSoapPortProxy getProxy4Endpoint(String endpoint, String uid,
			String token, String tokenType) throws ApplicationException {
		CommonSoapPortProxy proxy = new CommonSoapPortProxy(endpoint);
		proxy.setToken(uid, token, tokenType);
		return proxy;
	}

	public CommonSoapPortProxy getProxy4Endpoint(String endpoint)
			throws ApplicationException {
		// Returns a proxy with no token set.
		return new CommonSoapPortProxy(endpoint);
	}

	public CommonSoapPortProxy getProxy4AddressAlias(
			AddressParameter addressParameter) throws ApplicationException {
		String endpoint = getWebServiceEndpointAddress(addressParameter);
		return getProxy4Endpoint(endpoint);
	}

	private String getWebServiceEndpointAddress(
			AddressParameter addressParameter) throws ApplicationException {
		return AddressAdapter.getWebServiceEndpointAddress(addressParameter);
	}

}
