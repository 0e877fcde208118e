/*
 * Exercises SOAP proxies against a LocalServer: a WSDL-located call with a HAE head, token calls
 * carrying a security header, and the fault, timeout and missing-WSDL paths. Replies echo as
 * "soap:<module>.<method>:<payload>". Each request is read back from server.last by path, with
 * LocalServer.tag taking one element's text from the recorded body.
 */
package com.huawei.hae.ws.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.hae.ws.LocalServer;
import com.huawei.hae.ws.ServiceProxy;
import com.huawei.it.authentication.helper.AuthenticationDelegate;
import com.huawei.it.common.exception.ApplicationException;

import java.util.HashMap;
import java.util.Map;

import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.encoding.XMLType;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SoapCallTest {

	private static LocalServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new LocalServer();
		AuthenticationDelegate.getInstance().setWsaddr(server.url("/auth"));
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * Holds spanid s-0 so the tests can check that the outgoing head names s-0 as parentid while
	 * this map keeps its own values.
	 */
	static Map haeHead() {
		Map hae = new HashMap();
		hae.put("service", "echo");
		hae.put("action", "echoAction");
		hae.put("spanid", "s-0");
		return hae;
	}

	@Test
	public void soapCallByWsdlCarriesHaeHeadAndReadsGzipResponse() throws Exception {
		String endpoint = server.url("/services/Echo_Service");
		Map hae = haeHead();
		ServiceProxy proxy = new CommonWSFactory().getProxy4Endpoint(endpoint, hae, new HashMap(), "SOAP");

		String result = proxy.execute("mod", "hello", "{\"a\":1}", false, false);

		// With both flags false the payload arrives as BO inside a JSON wrapper, so the echo opens
		// with '{' after the module.method prefix.
		assertTrue(result, result.startsWith("soap:mod.hello:{") && result.contains("\"BO\":{\"a\":1}"));
		assertEquals("{\"gwstatus\":\"600\"}", proxy.getRespHaeHead());
		// getHttpCode returns the status as a String.
		assertEquals("200", proxy.getHttpCode());
		Map<String, String> req = server.last.get("/services/Echo_Service");
		// HaeHeaderHandler: HAEHead with a new spanid whose parent is the caller's; the caller's map is left alone
		assertTrue(req.get("haehead"), req.get("haehead").contains("\"parentid\":\"s-0\""));
		// The request must advertise gzip, because the server's reply in this test is compressed.
		assertEquals("gzip", req.get("accept-encoding"));
		assertEquals("s-0", hae.get("spanid"));
		assertFalse(hae.containsKey("parentid"));
		// addressing headers built by SOAPHeaderBuilder
		assertEquals(endpoint, LocalServer.tag(req.get("body"), "To"));
		// A call with no token and no transaction maps to the executeNoTokenNoTrans operation
		// under the EchoService path of the namespace.
		assertEquals(LocalServer.NS + "/EchoService/executeNoTokenNoTransRequest", LocalServer.tag(req.get("body"), "Action"));
	}

	@Test
	public void soapCallWithTokenSendsSecurityHeader() throws Exception {
		// With both flags true the payload is echoed raw, without the INFO/BO wrapper of the first
		// test.
		CommonSoapPortProxy proxy = new CommonSoapFactory().getProxy4Endpoint(server.url("/services/Echo_Service"), "app1", "secret", "2");
		proxy.setHaeHeader("{\"service\":\"echo\"}");
		String result = proxy.execute("mod", "secure", "<a/>", true, true);
		assertEquals("soap:mod.secure:<a/>", result);
		String body = server.last.get("/services/Echo_Service").get("body");
		assertEquals("app1", LocalServer.tag(body, "Username"));
		// The Password element carries the token issued by the local auth service rather than the
		// configured password.
		assertTrue(LocalServer.tag(body, "Password").startsWith("tok-app1-"));
		assertTrue(body, body.matches("(?s).*Security[^>]*mustUnderstand=\"1\".*"));
		// a token fetch over half the timeout leaves the call the rest of it
		CommonSoapPortProxy slowSignIn = new CommonSoapFactory().getProxy4Endpoint(server.url("/services/Echo_Service"), "app3", "slow", "2");
		slowSignIn.setHaeHeader("{\"service\":\"echo\"}");
		// Half of 2800 ms is 1400 ms; the call must still succeed with whatever remains after a
		// sign-in longer than that.
		slowSignIn.setTimeout(2800);
		assertEquals("soap:mod.secure:<b/>", slowSignIn.execute("mod", "secure", "<b/>", true, true));

		// open service: WSDL at ?wsdl, security header not mustUnderstand
		ServiceProxy open = new CommonWSFactory().getProxy4Endpoint(server.url("/services/Open_Service"), haeHead(), new HashMap(),
				"app2", "secret", "2", "OPEN_SOAP");
		// OPEN_SOAP with tokens sends the app id as Username, but marks the Security header
		// mustUnderstand="0".
		assertEquals("soap:m.open:x", open.execute("m", "open", "x", true, true));
		body = server.last.get("/services/Open_Service").get("body");
		assertEquals("app2", LocalServer.tag(body, "Username"));
		assertTrue(body, body.matches("(?s).*Security[^>]*mustUnderstand=\"0\".*"));
	}

	@Test
	public void soapFaultTimeoutAndMissingWsdl() throws Exception {
		String endpoint = server.url("/services/Echo_Service");
		// The cast is needed for the execute overload that takes a SoapCallBack.
		CommonSoapPortProxy proxy = (CommonSoapPortProxy) new CommonWSFactory().getProxy4Endpoint(endpoint, haeHead(), new HashMap(), "SOAP");
		try {
			proxy.execute("mod", "m", "fail", false, true);
			fail();
		} catch (ApplicationException e) {
			// The message joins code, text, parameter map and the cause's simple class name.
			assertEquals("[E0001] bad input {field=xml} IllegalArgumentException", e.getMessage());
		}
		try {
			// The same failing input goes through a raw Axis Call. The callback declares three
			// string parameters and a string return. Here the fault arrives as
			// WSException_Exception with its fault bean intact.
			proxy.execute("executeNoTokenNoTrans", new Object[] { "mod", "m", "fail" }, false, new SoapCallBack() {
				public Call initCall(Call call) {
					call.addParameter("module", XMLType.XSD_STRING, ParameterMode.IN);
					call.addParameter("methodName", XMLType.XSD_STRING, ParameterMode.IN);
					call.addParameter("xml", XMLType.XSD_STRING, ParameterMode.IN);
					call.setReturnType(XMLType.XSD_STRING);
					return call;
				}
			}, true);
			fail();
		} catch (WSException_Exception e) {
			assertEquals("E0001", e.getFaultInfo().getFaultBean().getFaultcode());
			String text = SoapToolUtils.transformWSException2String(e);
			// transformWSException2String flattens the fault into key=value text that includes the
			// traceid.
			assertTrue(text, text.contains("faultCode=E0001") && text.contains("faultMessage=bad input") && text.contains("traceid=t-1"));
		}

		proxy.setTimeout(300);
		try {
			proxy.execute("mod", "m", "slow", false, true);
			fail();
		} catch (ApplicationException e) {
			// A SOAP timeout uses A0000211, distinct from the REST timeout code.
			assertTrue(e.getMessage(), e.getMessage().startsWith("[A0000211]"));
		}

		try {
			// The constructor itself fails when no WSDL is found, wrapping an ISoapException.
			new CommonSoapPortProxy(server.url("/services/Missing_Service"));
			fail();
		} catch (ApplicationException e) {
			assertTrue(e.getCause() instanceof ISoapException);
		}
		// an endpoint without a port keeps none (the WSDL comes from the cache, keyed by path)
		assertEquals("http://127.0.0.1/services/Echo_Service", new IWebServiceClient("http://127.0.0.1/services/Echo_Service").getEndPointURL());
	}
}
