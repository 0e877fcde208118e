/*
 * Exercises ServiceCallUtil.callSaas in two routings: through a gateway URL, and through an
 * address list read from the system property address.<service>. It also drives
 * FaultTolerancePolicyImpl after a first proxy failed. The gateway switch is static, so the test
 * that turns it on turns it off in finally, and @AfterClass turns it off again.
 */
package com.huawei.hae.ws.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.hae.ws.LocalServer;
import com.huawei.hae.ws.client.Tokens;
import com.huawei.hae.ws.client.policy.PolicyInputInfo;
import com.huawei.hae.ws.client.policy.impl.FaultTolerancePolicyImpl;
import com.huawei.it.authentication.helper.AuthenticationDelegate;
import com.huawei.it.common.exception.ApplicationException;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServiceCallUtilTest {

	private static LocalServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new LocalServer();
		AuthenticationDelegate.getInstance().setWsaddr(server.url("/auth"));
	}

	@AfterClass
	public static void stop() {
		ServiceCallUtil.setGotoGateway(false);
		server.stop();
	}

	/**
	 * sid keys the session: repeated calls with the same sid are expected to reach the same
	 * address.
	 */
	private static Map haeHead(String service, String sid) {
		Map hae = new HashMap();
		hae.put("service", service);
		hae.put("module", "mod");
		hae.put("method", "m");
		hae.put("timeout", "3000");
		hae.put("sid", sid);
		return hae;
	}

	@Test
	public void callSaasThroughGateway() throws Exception {
		ServiceCallUtil.setGotoGateway(true);
		ServiceCallUtil.setGatewayURL(server.url("/gateway/security"));
		try {
			Map info = new HashMap();
			info.put("appid", "app1");
			String result = ServiceCallUtil.callSaas(haeHead("echo", null), info, "{\"u\":1}", true, new Tokens("app1", "secret", "2"));
			assertTrue(result, result.startsWith("rest:/gateway/security:{") && result.contains("\"BO\":{\"u\":1}"));
		} finally {
			ServiceCallUtil.setGotoGateway(false);
		}
	}

	@Test
	public void callSaasByUrlListWithStickinessAndFaultTolerance() throws Exception {
		// A comma-separated list of TYPE:url entries; the property name ends in the service name,
		// pair.
		System.setProperty("address.pair", "REST:" + server.url("/a") + ",REST:" + server.url("/b"));
		String first = ServiceCallUtil.callSaas(haeHead("pair", "S1"), "p", false, null);
		assertTrue(first, first.equals("rest:/a:p") || first.equals("rest:/b:p"));
		// Five repeats with sid S1 must all match the first address chosen.
		for (int i = 0; i < 5; i++) {
			assertEquals(first, ServiceCallUtil.callSaas(haeHead("pair", "S1"), "p", false, null));
		}

		// Binding and freeing an ephemeral port yields an address that refuses connections, and
		// the failure must count as a network error.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		String dead = "REST:http://127.0.0.1:" + closed.getLocalPort() + "/dead";
		System.setProperty("address.ft", dead);
		try {
			ServiceCallUtil.callSaas(haeHead("ft", "S2"), "q", false, null);
			fail();
		} catch (ApplicationException e) {
			assertTrue(PolicyExecuteUtil.isNetworkError(e));
		}
		// the session sticks to the dead address first; fault tolerance moves on to the live one
		System.setProperty("address.ft", dead + ",REST:" + server.url("/c"));
		assertEquals("rest:/c:q", ServiceCallUtil.callSaas(haeHead("ft", "S2"), "q", false, null));
		// Exactly one hit on /c shows the live address was called once.
		assertEquals(1, server.hits("/c"));

		// no first proxy (its creation failed, not on the network): every other address gets a try
		PolicyInputInfo info = new PolicyInputInfo();
		info.setHaeMap(haeHead("ft3", null));
		info.setBody("r");
		info.setUrlList(new ArrayList());
		for (String path : new String[] { "/Missing0", "/Missing1", "/Missing2" }) {
			Map address = new HashMap();
			address.put("url", server.url(path));
			info.getUrlList().add(address);
		}
		info.setUrl(server.url("/Missing0"));
		info.setUrlType("REST");
		info.setTimeout(3000);
		info.setException(new ApplicationException("A0000205", "no proxy"));
		// With /Missing0 as the current url and a non-network A0000205 preset, two hits in total
		// on /Missing1 and /Missing2 are expected. Both fail, so isFinalCallSuccess stays false.
		new FaultTolerancePolicyImpl().execute(info);
		assertFalse(info.isFinalCallSuccess());
		assertEquals(2, server.hits("/Missing1") + server.hits("/Missing2"));
	}
}
