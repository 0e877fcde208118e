/*
 * Builds a ServiceProxy for one remote service and fills it with token, endpoint, HAE header and
 * info. Every overload ends in the seven-argument getProxy4Endpoint, and the others supply what it
 * needs. Info comes from HaeThreadLocal when no infoMap is given, uid and password come from a J2C
 * alias, and endpoint and service type come from AddressAdapter when only a HAE head map is given.
 * The service type string selects the proxy class, and an unknown type fails with A0000210.
 */
package com.huawei.hae.ws.client;

import com.huawei.hae.ws.ServiceProxy;
import com.huawei.it.common.exception.ApplicationException;
import com.huawei.it.common.framework.json.JSONUtils;
import com.huawei.it.common.framework.service.threadLocal.HaeThreadLocal;
import com.huawei.it.common.saas.address.AddressAdapter;
import com.huawei.it.common.saas.address.AddressParameter;
import com.ibm.ws.security.auth.j2c.WSDefaultPrincipalMapping;
import com.ibm.ws.security.util.AuthData;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 工厂类，获取服务代理
 * 
 * 
 */
public class CommonWSFactory {
    /**
     * 根据Endpoint获取服务代理
     * 
     * @param endpoint
     * @param haeHeadMap
     * @param infoMap
     * @param uid
     * @param token
     * @param tokenType
     * @param serviceType
     * @return
     * @throws ApplicationException
     */
    public ServiceProxy getProxy4Endpoint(String endpoint, Map haeHeadMap, Map infoMap,
            String uid, String token, String tokenType, String serviceType)
            throws ApplicationException {
        // Only SOAP, REST, JMS, OPEN_SOAP and GET_REST are accepted, compared case-sensitively.
        // REST and GET_REST receive the endpoint in their constructors, and OPEN_SOAP receives the
        // type string itself.
        ServiceProxy proxy = null;
        if ("SOAP".equals(serviceType)) {
            proxy = new CommonSoapPortProxy();
        } else if ("REST".equals(serviceType)) {
            proxy = new CommonRestProxy(endpoint);
            // REST gets the HAE map right away, before setEndpoint below; it is set again a few
            // lines later like every other type.
            proxy.setHaeMap(haeHeadMap);
        } else if ("JMS".equals(serviceType)) {
            proxy = new CommonJMSProxy();
        } else if ("OPEN_SOAP".equals(serviceType)) {
            proxy = new CommonOpenSoapPortProxy(serviceType);
        } else if ("GET_REST".equals(serviceType)) {
            proxy = new CommonGetRestProxy(endpoint);
        } else {
            Map map = new HashMap();
            map.put("detail", new StringBuilder().append("not support service type: ")
                    .append(serviceType)
                    .append(",service type must be SOAP,REST,JMS,OPEN_SOAP or GET_REST").toString());
            throw new ApplicationException("A0000210", map);
        }
        // A token is set only when uid, token and tokenType are all non-blank. Otherwise the proxy
        // keeps its starting token state, and nothing is reported.
        if (StringUtils.isNotBlank(uid) && StringUtils.isNotBlank(token)
                && StringUtils.isNotBlank(tokenType)) {
            proxy.setToken(uid, token, tokenType);
        }
        // setEndpoint runs for every proxy type, and for CommonSoapPortProxy this is what creates
        // its client; it comes after setToken. The HAE map goes in twice: as JSON through
        // setHaeHeader and as a map through setHaeMap.
        proxy.setEndpoint(endpoint);
        proxy.setHaeHeader(JSONUtils.mapToJson(haeHeadMap));
        proxy.setHaeMap(haeHeadMap);
        proxy.setHaeInfo(infoMap);
        return proxy;
    }

    /**
     * 根据Endpoint获取服务代理
     * 
     * @param endpoint
     * @param haeHeadMap
     * @param uid
     * @param token
     * @param tokenType
     * @param serviceType
     * @return
     * @throws ApplicationException
     */
    public ServiceProxy getProxy4Endpoint(String endpoint, Map haeHeadMap, String uid,
            String token, String tokenType, String serviceType) throws ApplicationException {
        // With no info map given, the one returned by HaeThreadLocal.getHaeInfoLocal is used; the
        // other short overloads follow the same pattern.
        Map infoMap = HaeThreadLocal.getHaeInfoLocal();
        return this
                .getProxy4Endpoint(endpoint, haeHeadMap, infoMap, uid, token, tokenType,
                        serviceType);
    }



    /**
     * 根据J2C Alias获取服务代理
     * 
     * @param haeHeadMap
     * @param infoMap
     * @param j2cAlias
     * @param tokenType
     * @param serviceType
     * @return
     * @throws ApplicationException
     */
    public ServiceProxy getProxy4J2CAlias4HAEHead(Map haeHeadMap, Map infoMap, String j2cAlias,
            String tokenType, String serviceType) throws ApplicationException {
        // The alias's uid and password become uid and token, and the service type is taken from
        // the address lookup in getProxy4HAEHead.
        AuthData ad = this.getAuthDataInt(j2cAlias);
        return this.getProxy4HAEHead(haeHeadMap, infoMap, ad.uid, ad.psw, tokenType);
    }

    /**
     * 根据J2C Alias获取服务代理
     * 
     * @param haeHeadMap
     * @param j2cAlias
     * @param tokenType
     * @param serviceType
     * @return
     * @throws ApplicationException
     */
    public ServiceProxy getProxy4J2CAlias4HAEHead(Map haeHeadMap, String j2cAlias,
            String tokenType, String serviceType) throws ApplicationException {
        Map infoMap = HaeThreadLocal.getHaeInfoLocal();
        return this.getProxy4J2CAlias4HAEHead(haeHeadMap, infoMap, j2cAlias, tokenType, serviceType);
    }

    /**
     * 重载
     * 
     * @param endpoint
     * @param haeHeadMap
     * @param infoMap
     * @param j2cAlias
     * @param tokenType
     * @param serviceType
     * @return
     * @throws ApplicationException
     */
    public ServiceProxy getProxy4J2CAlias4Endpoint(String endpoint, Map haeHeadMap, Map infoMap,
            String j2cAlias, String tokenType, String serviceType) throws ApplicationException {
        // Same credential lookup as above, but with a known endpoint and the caller's serviceType.
        AuthData ad = this.getAuthDataInt(j2cAlias);
        return this.getProxy4Endpoint(endpoint, haeHeadMap, infoMap, ad.uid, ad.psw, tokenType,
                serviceType);
    }

    public ServiceProxy getProxy4J2CAlias4Endpoint(String endpoint, Map haeHeadMap,
            String j2cAlias, String tokenType, String serviceType) throws ApplicationException {
        Map infoMap = HaeThreadLocal.getHaeInfoLocal();
        return this.getProxy4J2CAlias4Endpoint(endpoint, haeHeadMap, infoMap, j2cAlias, tokenType,
                serviceType);
    }

    /**
     * @param j2cAlias
     * @return
     * @throws ApplicationException
     */
    private AuthData getAuthDataInt(String j2cAlias) throws ApplicationException {
        // An alias that WSDefaultPrincipalMapping reports as null becomes code A0000209, with the
        // alias named in detail.
        AuthData ad = WSDefaultPrincipalMapping.getAuthDataInt(j2cAlias);
        if (ad == null) {
            Map map = new HashMap();
            map.put("detail", new StringBuilder().append("j2cAlias[").append(j2cAlias)
                    .append("] is not found").toString());
            throw new ApplicationException("A0000209", map);
        }
        return ad;
    }

    /**
     * @param endpoint
     * @param haeHeadMap
     * @param infoMap
     * @param serviceType
     * @return
     * @throws ApplicationException
     */
    public ServiceProxy getProxy4Endpoint(String endpoint, Map haeHeadMap, Map infoMap,
            String serviceType) throws ApplicationException {
        // The null uid, token and tokenType make the seven-argument form skip setToken.
        return getProxy4Endpoint(endpoint, haeHeadMap, infoMap, null, null, null, serviceType);
    }

    /**
     * @param endpoint
     * @param haeHeadMap
     * @param serviceType
     * @return
     * @throws ApplicationException
     */
    public ServiceProxy getProxy4Endpoint(String endpoint, Map haeHeadMap, String serviceType)
            throws ApplicationException {
        Map infoMap = HaeThreadLocal.getHaeInfoLocal();
        return this.getProxy4Endpoint(endpoint, haeHeadMap, infoMap, serviceType);
    }

    /**
     * 根据HAEHead获取代理
     * 
     * @param haeHeadMap
     * @param infoMap
     * @return
     * @throws ApplicationException
     */
    public ServiceProxy getProxy4HAEHead(Map haeHeadMap, Map infoMap) throws ApplicationException {
        // The lookup keys come from haeHeadMap: action, actiontype, env, region, service and
        // version, so haeHeadMap must not be null. url_type from the lookup result selects the
        // proxy class, so a result without it ends in A0000210.
        AddressParameter parameter = new AddressParameter();
        parameter.setActionlistAlias((String) haeHeadMap.get("action"));
        parameter.setCallType((String) haeHeadMap.get("actiontype"));
        parameter.setEnvironment((String) haeHeadMap.get("env"));
        parameter.setRegion((String) haeHeadMap.get("region"));
        parameter.setServiceName((String) haeHeadMap.get("service"));
        parameter.setVersion((String) haeHeadMap.get("version"));
        Map map = this.getWebServiceEndpointAddressWithType(parameter);
        String endpoint = (String) map.get("url");
        String serviceType = (String) map.get("url_type");
        return this.getProxy4Endpoint(endpoint, haeHeadMap, infoMap, serviceType);
    }

    /**
     * @param haeHeadMap
     * @return
     * @throws ApplicationException
     */
    public ServiceProxy getProxy4HAEHead(Map haeHeadMap) throws ApplicationException {
        Map infoMap = HaeThreadLocal.getHaeInfoLocal();
        return this.getProxy4HAEHead(haeHeadMap, infoMap);
    }

    /**
     * 根据HAEHead获取代理
     * 
     * @param haeHeadMap
     * @param infoMap
     * @param uid
     * @param token
     * @param tokenType
     * @return
     * @throws ApplicationException
     */
    public ServiceProxy getProxy4HAEHead(Map haeHeadMap, Map infoMap, String uid, String token,
            String tokenType) throws ApplicationException {
        // Same address lookup as the two-argument form, then passes the credentials on.
        AddressParameter parameter = new AddressParameter();
        parameter.setActionlistAlias((String) haeHeadMap.get("action"));
        parameter.setCallType((String) haeHeadMap.get("actiontype"));
        parameter.setEnvironment((String) haeHeadMap.get("env"));
        parameter.setRegion((String) haeHeadMap.get("region"));
        parameter.setServiceName((String) haeHeadMap.get("service"));
        parameter.setVersion((String) haeHeadMap.get("version"));
        Map map = this.getWebServiceEndpointAddressWithType(parameter);
        String endpoint = (String) map.get("url");
        String serviceType = (String) map.get("url_type");
        return this.getProxy4Endpoint(endpoint, haeHeadMap, infoMap, uid, token,
                tokenType, serviceType);
    }

    /**
     * 根据HAEHead获取代理
     * 
     * @param haeHeadMap
     * @param uid
     * @param token
     * @param tokenType
     * @return
     * @throws ApplicationException
     */
    public ServiceProxy getProxy4HAEHead(Map haeHeadMap, String uid, String token, String tokenType)
            throws ApplicationException {
        Map infoMap = HaeThreadLocal.getHaeInfoLocal();
        return this.getProxy4HAEHead(haeHeadMap, infoMap, uid, token, tokenType);
    }

    /**
     * 获取WebService Endpoint
     * 
     * @param addressParameter
     * @return
     * @throws ApplicationException
     */
    private Map getWebServiceEndpointAddressWithType(AddressParameter addressParameter)
            throws ApplicationException {
        // Returns the map from which getProxy4HAEHead reads url and url_type.
        return AddressAdapter.getWebServiceEndpointAddressWithType(addressParameter);
    }
}
