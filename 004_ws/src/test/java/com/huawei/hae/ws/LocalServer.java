/*
 * An HTTP server on a loopback port the system picks. A single handler takes every request,
 * records it in last and counts it in hits, then routes it by path to a 404, WSDL, SOAP, sign-in
 * or REST reply. Tokens issued at /auth go into a static set shared by every instance in the JVM,
 * and the /security REST path accepts only those. Replies are built as text and sent through
 * reply, which gzips them when asked; the caller sets the Content-Encoding header.
 */
package com.huawei.hae.ws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Small services on 127.0.0.1 for the tests and the example: a SOAP service with its WSDL
 * (/services/Echo_Service), REST services (/rest, /rest/security, /gateway) and a sign-in service
 * (/auth) that hands out tokens. Answers are gzipped; a request whose payload says "fail" gets a
 * fault, one that says "slow" waits 1.5 s (and so does a sign-in with password "slow").
 */
public class LocalServer {

	/**
	 * Namespace used by the WSDL, the SOAP response elements and the fault detail.
	 */
	public static final String NS = "http://ws.hae.huawei.com";

	private final HttpServer server;
	/** Last request per path: method, uri, headers (lower-case names) and body. */
	public final Map<String, Map<String, String>> last = new ConcurrentHashMap<String, Map<String, String>>();
	/**
	 * Request count per path, created on the first request; hits(path) gives 0 for a path never
	 * requested.
	 */
	public final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();
	/**
	 * Counts this instance's tokens and gives each its suffix, so the first is "tok-<id>-1".
	 */
	public final AtomicInteger tokensIssued = new AtomicInteger();
	/** Tokens handed out by any of these servers (the client caches tokens across servers in one JVM). */
	private static final java.util.Set<String> ISSUED = ConcurrentHashMap.newKeySet();

	public LocalServer() throws IOException {
		// Port 0 lets the system choose a free port, which url reads back; a backlog of 0 means
		// the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public int hits(String path) {
		AtomicInteger n = hits.get(path);
		return n == null ? 0 : n.get();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		// Routing and bookkeeping key on the path without its query, so "/rest?xml=a" counts under
		// "/rest".
		String path = ex.getRequestURI().getPath();
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		Map<String, String> req = new HashMap<String, String>();
		req.put("method", ex.getRequestMethod());
		req.put("uri", ex.getRequestURI().toString());
		req.put("body", body);
		for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
			// Names are lower-cased so lookups do not depend on how headers were capitalised; only
			// the first value of each header is kept, and a later request to a path replaces the
			// earlier record.
			req.put(h.getKey().toLowerCase(), h.getValue().get(0));
		}
		last.put(path, req);
		hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
		try {
			// Checked first, so a path containing "Missing" gets 404 even if it ends in .wsdl or
			// lies under /services/.
			if (path.contains("Missing")) {
				reply(ex, 404, "text/plain", "not found", false);
			} else if (path.endsWith(".wsdl")) {
				// For "/services/Echo_Service/x.wsdl" the service path is
				// "/services/Echo_Service", the part before the last slash, which the WSDL's
				// address then points to.
				reply(ex, 200, "text/xml", wsdl(path.substring(0, path.lastIndexOf('/'))), false);
			} else if ("wsdl".equals(ex.getRequestURI().getQuery())) {
				reply(ex, 200, "text/xml", wsdl(path), false);
			} else if (path.startsWith("/services/")) {
				soap(ex, body);
			} else if (path.equals("/auth")) {
				Map<String, String> form = form(body);
				// A "slow" password waits before the bad-password check, so a slow sign-in still
				// succeeds.
				if ("slow".equals(form.get("password"))) {
					Thread.sleep(1500);
				}
				if ("bad".equals(form.get("password"))) {
					reply(ex, 401, "text/plain", "bad password", false);
				} else {
					// For id "app" the first token is "tok-app-1"; a form without an id gives
					// "tok-null-1".
					String token = "tok-" + form.get("id") + "-" + tokensIssued.incrementAndGet();
					ISSUED.add(token);
					reply(ex, 200, "text/plain", token, false);
				}
			} else {
				rest(ex, path, body);
			}
		} catch (InterruptedException e) {
			// The interrupt flag is restored and no reply is written.
			Thread.currentThread().interrupt();
		}
	}

	private void soap(HttpExchange ex, String body) throws IOException, InterruptedException {
		// The payload is the unescaped text of the first "xml" element; the slow and fail checks
		// look only at it.
		String payload = tag(body, "xml");
		if (payload.contains("slow")) {
			Thread.sleep(1500);
		}
		String env = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>";
		if (payload.contains("fail")) {
			// The fault's detail carries a faultBean with code, message, JSON args, exception name
			// and trace id, sent gzipped with status 500.
			env += "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>service failed</faultstring><detail>"
					+ "<ns1:WSException xmlns:ns1=\"" + NS + "\"><faultBean><faultcode>E0001</faultcode><faultmsg>bad input</faultmsg>"
					+ "<faultargs>{\"field\":\"xml\"}</faultargs><exceptionstring>IllegalArgumentException</exceptionstring>"
					+ "<traceid>t-1</traceid></faultBean></ns1:WSException></detail></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
			ex.getResponseHeaders().add("Content-Encoding", "gzip");
			reply(ex, 500, "text/xml; charset=utf-8", env, true);
			return;
		}
		// The response element is named after executeTokenNoTransNoEncrypt if that name appears
		// anywhere in the body, else after executeNoTokenNoTrans.
		String op = body.contains("executeTokenNoTransNoEncrypt") ? "executeTokenNoTransNoEncrypt" : "executeNoTokenNoTrans";
		// For module "m", methodName "f" and payload "p" the result is "soap:m.f:p", escaped
		// before it goes into the return element.
		String result = "soap:" + tag(body, "module") + "." + tag(body, "methodName") + ":" + payload;
		env += "<ns1:" + op + "Response xmlns:ns1=\"" + NS + "\"><return xsi:type=\"xsd:string\">" + escape(result)
				+ "</return></ns1:" + op + "Response></soapenv:Body></soapenv:Envelope>";
		ex.getResponseHeaders().add("Content-Encoding", "gzip");
		ex.getResponseHeaders().add("HAEHead", "{\"gwstatus\":\"600\"}");
		reply(ex, 200, "text/xml; charset=utf-8", env, true);
	}

	private void rest(HttpExchange ex, String path, String body) throws IOException, InterruptedException {
		String query = ex.getRequestURI().getRawQuery();
		// Fields come from the body if it contains "xml=", else from the raw query, else none; a
		// GET of "/rest?bo=x" gives payload "x".
		Map<String, String> form = form(body.contains("xml=") ? body : query == null ? "" : query);
		// "xml" wins over "bo"; with neither, the whole body is the payload.
		String payload = form.containsKey("xml") ? form.get("xml") : form.containsKey("bo") ? form.get("bo") : body;
		if (path.endsWith("/security")) {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			// "Basic " is six characters, so substring(6) is the base64 of "user:token"; the token
			// is everything after the first colon.
			String pair = auth == null ? "" : new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
			// With no header, pair is "" and indexOf gives -1, so "" is looked up and refused with
			// 401.
			if (!ISSUED.contains(pair.substring(pair.indexOf(':') + 1))) {
				reply(ex, 401, "application/json", "{\"faultcode\":\"A401\",\"faultmsg\":\"bad token\"}", false);
				return;
			}
		}
		if (payload.contains("slow")) {
			Thread.sleep(1500);
		}
		if (payload.contains("fail")) {
			// REST faults are sent plain, not gzipped.
			reply(ex, 500, "application/json", "{\"faultcode\":\"E0002\",\"faultmsg\":\"rest failed\","
					+ "\"faultargs\":\"{\\\"k\\\":\\\"v\\\"}\",\"exceptionstring\":\"IllegalStateException\"}", false);
			return;
		}
		ex.getResponseHeaders().add("Content-Encoding", "gzip");
		ex.getResponseHeaders().add("HAEHead", "{\"gwstatus\":\"600\"}");
		reply(ex, 200, "application/json", "rest:" + path + ":" + payload, true);
	}

	private static void reply(HttpExchange ex, int code, String type, String text, boolean gzip) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		// The whole text is compressed before headers go out because sendResponseHeaders needs the
		// final length.
		if (gzip) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(bos);
			gz.write(bytes);
			gz.close();
			bytes = bos.toByteArray();
		}
		ex.getResponseHeaders().add("Content-Type", type);
		// A positive length fixes the body size; a length of 0, as for empty text, makes
		// HttpExchange send a chunked body.
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String wsdl(String servicePath) {
		String ops = "";
		String bops = "";
		// Each operation is added to both the port type and the binding, keeping the two lists in
		// step.
		for (String op : new String[] { "executeNoTokenNoTrans", "executeTokenNoTransNoEncrypt" }) {
			ops += "<operation name=\"" + op + "\"><input message=\"tns:req\"/><output message=\"tns:resp\"/></operation>";
			bops += "<operation name=\"" + op + "\"><soap:operation soapAction=\"\"/><input><soap:body use=\"literal\" namespace=\"" + NS
					+ "\"/></input><output><soap:body use=\"literal\" namespace=\"" + NS + "\"/></output></operation>";
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\""
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:tns=\"" + NS + "\" targetNamespace=\"" + NS + "\">"
				+ "<message name=\"req\"><part name=\"module\" type=\"xsd:string\"/><part name=\"methodName\" type=\"xsd:string\"/>"
				+ "<part name=\"xml\" type=\"xsd:string\"/></message><message name=\"resp\"><part name=\"return\" type=\"xsd:string\"/></message>"
				+ "<portType name=\"EchoService\">" + ops + "</portType>"
				+ "<binding name=\"EchoBinding\" type=\"tns:EchoService\"><soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>"
				+ bops + "</binding><service name=\"EchoService\"><port name=\"EchoPort\" binding=\"tns:EchoBinding\">"
				+ "<soap:address location=\"" + url(servicePath) + "\"/></port></service></definitions>";
	}

	/** Text of the first element with this local name, unescaped; "" if none. */
	public static String tag(String xml, String name) {
		// An optional prefix, attributes after whitespace and a lazy body spanning lines; the
		// closing prefix need not match the opening one, and name goes into the pattern unquoted,
		// so it must hold no regex characters.
		Matcher m = Pattern.compile("<(\\w+:)?" + name + "(\\s[^>]*)?>(.*?)</(\\w+:)?" + name + ">", Pattern.DOTALL).matcher(xml);
		// "&amp;" is replaced last so "&amp;lt;" becomes "&lt;" and not "<".
		return m.find() ? m.group(3).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : "";
	}

	private static String escape(String s) {
		// "&" goes first so the entities added for "<" and ">" are not escaped again; quotes are
		// left as they are.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> form(String body) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			// Skips pairs with no "=" or an empty name, such as the single "" that an empty body
			// splits into; a repeated name keeps its last value.
			if (i > 0) {
				// Only the value is decoded, with "+" read as a space, so "a+b%21" becomes "a b!".
				map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
	}
}
