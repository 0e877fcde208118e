package com.huawei.hae.ws.example;

import com.huawei.hae.ws.LocalServer;
import com.huawei.hae.ws.ServiceProxy;
import com.huawei.hae.ws.client.CommonRestFactory;
import com.huawei.hae.ws.client.CommonWSFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Short example of the library: starts small services on 127.0.0.1, then calls one SOAP service
 * (found by its WSDL) and one REST service.
 * Run: mvn -q -B -pl 004_ws exec:java -Dexec.classpathScope=test
 */
public class WsExample {

	/**
	 * No outside network is needed: both endpoints are paths on the LocalServer started here and
	 * stopped in finally.
	 */
	public static void main(String[] args) throws Exception {
		LocalServer server = new LocalServer();
		try {
			Map haeHead = new HashMap();
			haeHead.put("service", "echo");
			haeHead.put("action", "echoAction");
			haeHead.put("env", "dev");
			haeHead.put("region", "szx");
			haeHead.put("version", "1.0");
			Map info = new HashMap();
			info.put("appid", "example");

			String soapEndpoint = server.url("/services/Echo_Service");
			// The factory takes the HAE map and the INFO map directly, while the REST proxy below
			// gets its head through setters.
			ServiceProxy soap = new CommonWSFactory().getProxy4Endpoint(soapEndpoint, haeHead, info, "SOAP");
			System.out.println("SOAP " + soapEndpoint + " -> " + soap.execute("demo", "hello", "{\"name\":\"world\"}", false, false));

			String restEndpoint = server.url("/rest");
			ServiceProxy rest = new CommonRestFactory().getProxy4Endpoint(restEndpoint);
			rest.setHaeMap(haeHead);
			rest.setHaeHeader("{\"service\":\"echo\"}");
			System.out.println("REST " + restEndpoint + " -> " + rest.execute("{\"name\":\"world\"}", false));
		} finally {
			server.stop();
		}
	}
}
