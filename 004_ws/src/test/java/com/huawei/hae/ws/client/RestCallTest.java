/*
 * Exercises the REST proxies against one LocalServer shared by the class, with the authentication
 * delegate pointed at the server's /auth path. Each test builds a proxy, sets its HAE map and
 * header through rest, and calls execute. It checks the echoed reply, shaped "rest:<path>:<body>",
 * and the request the server recorded in server.last under that path. The tests cover plain,
 * stream, form and GET calls, token calls, and four failure codes.
 */
package com.huawei.hae.ws.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.hae.ws.LocalServer;
import com.huawei.hae.ws.ServiceProxy;
import com.huawei.it.authentication.helper.AuthenticationDelegate;
import com.huawei.it.common.exception.ApplicationException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RestCallTest {

	private static LocalServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new LocalServer();
		// Set before any proxy exists so every token fetch in this class goes to the local server.
		AuthenticationDelegate.getInstance().setWsaddr(server.url("/auth"));
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * Of these six entries, the expected query string carries action, env, region and version.
	 */
	private static Map haeHead() {
		Map hae = new HashMap();
		hae.put("service", "echo");
		hae.put("action", "echoAction");
		hae.put("env", "dev");
		hae.put("region", "szx");
		hae.put("version", "1.0");
		hae.put("timeout", "3000");
		return hae;
	}

	/**
	 * Mutates and returns the same proxy, so a factory call can be wrapped inline.
	 */
	private static ServiceProxy rest(ServiceProxy proxy) {
		proxy.setHaeMap(haeHead());
		proxy.setHaeHeader("{\"service\":\"echo\"}");
		return proxy;
	}

	@Test
	public void restPostAndGet() throws Exception {
		ServiceProxy proxy = rest(new CommonRestFactory().getProxy4Endpoint(server.url("/rest")));
		assertEquals("rest:/rest:{\"q\":1}", proxy.execute("{\"q\":1}", false));
		// Because the suffix starts with "?action=" and ends with the version, the query holds
		// neither service nor timeout, and its order is action, env, region, version.
		assertTrue(server.last.get("/rest").get("uri").endsWith("?action=echoAction&env=dev&region=szx&version=1.0"));
		assertEquals("{\"gwstatus\":\"600\"}", proxy.getRespHaeHead());
		// a stream body whose available() is short of its length is sent whole
		InputStream stream = new SequenceInputStream(new ByteArrayInputStream("{\"s\":".getBytes()), new ByteArrayInputStream("2}".getBytes()));
		assertEquals("rest:/rest:{\"s\":2}", proxy.execute(stream, false));

		// form call: module, method and the payload wrapped as {"INFO":..,"BO":..}
		String form = proxy.execute("mod", "m", "x", false, false);
		assertTrue(form, form.startsWith("rest:/rest:{") && form.contains("\"BO\":\"x\"") && form.contains("\"INFO\":null"));

		// With GET_REST only the BO part comes back, {"b":2}, and the server records the method as
		// GET.
		ServiceProxy get = new CommonWSFactory().getProxy4Endpoint(server.url("/rest"), haeHead(), new HashMap(), "GET_REST");
		assertEquals("rest:/rest:{\"b\":2}", get.execute("{\"INFO\":{\"appid\":\"a\"},\"BO\":{\"b\":2}}", false));
		assertEquals("GET", server.last.get("/rest").get("method"));
	}

	@Test
	public void restCallsWithToken() throws Exception {
		// The proxy holds app id, password and "2", and the token flag is true. The echoes show
		// the call going to /rest/security while getEndpoint still reports the plain /rest URL.
		ServiceProxy proxy = rest(new CommonRestFactory().getProxy4Endpoint(server.url("/rest"), "app1", "secret", "2"));
		assertEquals("rest:/rest/security:x", proxy.execute("mod", "m", "x", true, true));
		assertEquals("rest:/rest/security:y", proxy.execute("mod", "m", "y", true, true));
		assertEquals(server.url("/rest"), proxy.getEndpoint());

		ServiceProxy secured = rest(new CommonRestFactory().getProxy4Endpoint(server.url("/rest/security"), "app1", "secret", "2"));
		assertEquals("rest:/rest/security:z", secured.execute("z", true));
		ServiceProxy get = new CommonWSFactory().getProxy4Endpoint(server.url("/rest/security"), haeHead(), new HashMap(), "app1",
				"secret", "2", "GET_REST");
		assertEquals("rest:/rest/security:\"g\"", get.execute("{\"INFO\":{},\"BO\":\"g\"}", true));
		// A GET token call is expected to carry a Basic authorization header.
		assertTrue(server.last.get("/rest/security").get("authorization").startsWith("Basic "));
	}

	@Test
	public void restFaultBadTokenTimeoutAndNotFound() throws Exception {
		ServiceProxy proxy = rest(new CommonRestFactory().getProxy4Endpoint(server.url("/rest")));
		try {
			// The body "fail" makes the server answer with a fault, surfacing as code E0002 with
			// its message and the parameter map {k=v}.
			proxy.execute("fail", false);
			fail();
		} catch (ApplicationException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("[E0002] rest failed {k=v} "));
		}
		ServiceProxy badToken = rest(new CommonRestFactory().getProxy4Endpoint(server.url("/rest/security"), "app1", "bad", "2"));
		try {
			// A wrong password fails at token fetch with A0000222.
			badToken.execute("x", true);
			fail();
		} catch (ApplicationException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("[A0000222]"));
		}
		// This timeout stays on the proxy, so it comes after the calls that need the default.
		proxy.setTimeout(300);
		try {
			proxy.execute("slow", false);
			fail();
		} catch (ApplicationException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("[A0000221]"));
		}
		try {
			// An unknown path with the token flag off gives A0000205.
			rest(new CommonRestProxy(server.url("/Missing"))).execute("mod", "m", "x", false, true);
			fail();
		} catch (ApplicationException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("[A0000205]"));
		}
	}
}
