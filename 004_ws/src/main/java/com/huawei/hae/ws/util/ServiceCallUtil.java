/*
 * Entry point for calling a remote service through a chain of client policies. The two convenience
 * overloads of callSaas build the body or parse the header, then converge on the overload that
 * takes a header Map and a body String. That overload fills a PolicyInputInfo, which carries state
 * between policies, including first-call and final-call success and the final exception.
 * client.properties is read once at class load. It decides between the gateway route and the
 * direct route, which runs URL list retrieval, optional stickiness, a first call and optional
 * fault tolerance.
 */
package com.huawei.hae.ws.util;

import com.huawei.hae.ws.client.Tokens;
import com.huawei.hae.ws.client.policy.ClientPolicy;
import com.huawei.hae.ws.client.policy.PolicyInputInfo;
import com.huawei.hae.ws.client.policy.impl.FaultTolerancePolicyImpl;
import com.huawei.hae.ws.client.policy.impl.FirstCallPolicyImpl;
import com.huawei.hae.ws.client.policy.impl.GetURLListPolicyImpl;
import com.huawei.hae.ws.client.policy.impl.GotoGatewayPolicyImpl;
import com.huawei.hae.ws.client.policy.impl.StickinessPolicyImpl;
import com.huawei.it.authentication.helper.AuthenticationDelegate;
import com.huawei.it.common.exception.ApplicationException;
import com.huawei.it.common.framework.json.JSONUtils;
import com.huawei.it.common.saas.address.AddressAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ServiceCallUtil {

	private static final Logger LOGGER = Logger
			.getLogger(ServiceCallUtil.class);

	/**
	 * A missing or unreadable file leaves this Properties empty, which sends every call down the
	 * gateway route.
	 */
	private static Properties clientProperties = loadPropFromFile("client.properties");

	/**
	 * 调用SAAS服务
	 * @param haeHeadMap
	 * @param infoMap
	 * @param bo
	 * @param tokenAuth
	 * @param tokens
	 * @return
	 * @throws ApplicationException
	 */
	public static String callSaas(Map haeHeadMap, Map infoMap, Object bo, boolean tokenAuth, Tokens tokens) throws ApplicationException {
		Map rtMap = new HashMap();
		rtMap.put("INFO", infoMap);
		// A String body that looks like JSON is parsed into a Map so that it nests as an object
		// rather than a quoted string. For example, the text {"a":1} becomes a map. Any other body
		// is stored as it is.
		if (bo instanceof String && JSONUtils.mayBeJSON((String) bo)) {
			rtMap.put("BO", JSONUtils.json2Object((String) bo, Map.class));
		} else {
			rtMap.put("BO", bo);
		}
		String finalxml = JSONUtils.mapToJson(rtMap);
		return callSaas(haeHeadMap, finalxml, tokenAuth, tokens);
	}
	
	/**
	 * 调用SAAS服务，两段报文由上游组装好
	 * @param haeHead HAE报文头
	 * @param body 应用报文体
	 * @param isTokenAuth 是否透传UUIDToken
	 * @param tokens tokens
	 * @return 服务执行结果
	 * @throws ApplicationException 
	 */
	public static String callSaas(String haeHead, String body,
			boolean isTokenAuth, Tokens tokens) throws ApplicationException {
		Map haeMap = JSONUtils.json2Map(haeHead);
		return callSaas(haeMap, body, isTokenAuth, tokens);
	}
	
	/**
	 * 调用SAAS服务，两段报文由上游组装好
	 * @param haeHeadMap HAE报文头Map形式
	 * @param body 应用报文体
	 * @param tokenAuth 是否透传UUIDToken
	 * @param tokens tokens
	 * @return 服务执行结果
	 * @throws ApplicationException 
	 */
	public static String callSaas(Map haeHeadMap, String body,
			boolean tokenAuth, Tokens tokens) throws ApplicationException {

		PolicyInputInfo inputInfo = new PolicyInputInfo();
		inputInfo.setHaeMap(haeHeadMap);
		inputInfo.setBody(body);
		inputInfo.setTokenAuth(tokenAuth);
		inputInfo.setTokens(tokens);
		
		// Only an empty configuration or a goto_gateway value of exactly "1" picks the gateway.
		// Any other value, or no value at all, takes the direct route.
		if (clientProperties.isEmpty()
				|| "1".equals(clientProperties.getProperty("goto_gateway"))) {
			ClientPolicy clientPolicy = new GotoGatewayPolicyImpl();
			return (String) clientPolicy.execute(inputInfo);
		} else {
			ClientPolicy clientPolicy = new GetURLListPolicyImpl();
			// The return value is discarded, so later policies rely only on what this step leaves
			// in inputInfo.
			clientPolicy.execute(inputInfo);

			if ("1".equals(clientProperties.getProperty("stickiness"))) {//默认不粘性
				clientPolicy = new StickinessPolicyImpl();
				clientPolicy.execute(inputInfo);
			}

			clientPolicy = new FirstCallPolicyImpl();
			String result = (String) clientPolicy.execute(inputInfo);
			// A successful first call returns at once and skips fault tolerance.
			if(inputInfo.isFirstCallSuccess()){
				return result;
			}
			
			// When fault tolerance is off, the outcome depends only on isFinalCallSuccess.
			if ("1".equals(clientProperties.getProperty("fault_tolerance"))) {//默认不容灾
				clientPolicy = new FaultTolerancePolicyImpl();
				result = (String) clientPolicy.execute(inputInfo);
			}
			
			if(inputInfo.isFinalCallSuccess()){
				return result;
			}else{
				// An ApplicationException is rethrown unchanged. Any other throwable is wrapped so
				// that the method's checked signature holds.
				if(inputInfo.getFinalException() instanceof ApplicationException){
					throw (ApplicationException) inputInfo.getFinalException();
				}else{
					throw new ApplicationException(inputInfo.getFinalException());
				}
				
			}
		}
	}

	/**
	 * Reads a class-path resource. A missing resource makes load fail, and the Throwable catch
	 * turns that into a logged error, so class loading never fails here. The stream is closed in
	 * finally.
	 */
	private static Properties loadPropFromFile(String classPath) {

		InputStream is = null;
		Properties prop = new Properties();

		try {
			is = ServiceCallUtil.class.getClassLoader().getResourceAsStream(
					classPath);
			prop.load(is);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (Throwable t) {
			LOGGER.error(t.getMessage(), t);
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException ioex) {
					LOGGER.error(ioex.getMessage(), ioex);
				}
		}
		return prop;
	}
	
	@Deprecated
	public static void setGatewayURL(String gatewayURL){
		GotoGatewayPolicyImpl.setGatewayURL(gatewayURL);
	}
	
	/**
	 * Changes the shared static properties and affects every later call. Setting a value also
	 * makes an empty configuration non-empty, so setGotoGateway(false) on a missing file switches
	 * calls to the direct route.
	 */
	public static void setGotoGateway(boolean isGotoGateway){
		String gotoGateway = isGotoGateway?"1":"0";
		clientProperties.setProperty("goto_gateway", gotoGateway);
	}

	@Override
	public String toString() {
		return super.toString();
	}
	
	/**
	 * Builds a sample header, info map and body, configures the authentication and address
	 * endpoints, then calls the first overload with token auth on.
	 */
	public static void main(String[] args) throws ApplicationException {
		Map haeHeadMap = new HashMap();
		haeHeadMap.put("service", "iDataSaas");
		haeHeadMap.put("version", "1.0");
		haeHeadMap.put("actiontype", "R");
		haeHeadMap.put("module", "idatasaas");
		haeHeadMap.put("method", "getW3Account");
		haeHeadMap.put("region", "szx");
		haeHeadMap.put("action", "saasAddressmanagerGetServicePolicyWithPage");
		haeHeadMap.put("env", "dev");
		haeHeadMap.put("timeout", "300000");
		
		Map infoMap = new HashMap();
		infoMap.put("appid", "YOUR_APP_ID");
		
		Map boMap = new HashMap();
		boMap.put("uuid", "uuid~dGVzdDE=");
		
		AuthenticationDelegate.getInstance().setWsaddr("http://auth.example/umws4login/services/Authentication");
		
		AddressAdapter.setAddrEndpoint("http://address.example:9080/AddressSaas/AddressService");
		
		String uid = "YOUR_APP_ID";
		String pwd = "YOUR_TOKEN";
		Tokens tokens = new Tokens(uid, pwd, "1");
		
		callSaas(haeHeadMap, infoMap, boMap, true, tokens);
		
	}
	
	
}
