/*
 * Plain stand-in for the sign-in service client com.huawei.it.authentication.helper.AuthenticationDelegate:
 * asks the sign-in service at the address set by setWsaddr for a token with an HTTP form POST
 * (type=apppwd|appcredential|userpwd, id, password, user, ip) and takes the answer's body as the
 * token; any answer but 200 is an AuthException.
 */
package com.huawei.it.authentication.helper;

import com.huawei.it.auth.exception.AuthException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class AuthenticationDelegate {

	private static final AuthenticationDelegate INSTANCE = new AuthenticationDelegate();

	private static final int DEFAULT_TIMEOUT = 10000;

	private volatile String wsaddr;

	public static AuthenticationDelegate getInstance() {
		return INSTANCE;
	}

	public void setWsaddr(String wsaddr) {
		this.wsaddr = wsaddr;
	}

	public String getTokenByAppPwd(String appId, byte[] password, String userName, String ip, Map attrs)
			throws AuthException {
		return getTokenByAppPwd(appId, password, userName, ip, attrs, DEFAULT_TIMEOUT);
	}

	public String getTokenByAppPwd(String appId, byte[] password, String userName, String ip, Map attrs,
			int timeout) throws AuthException {
		return requestToken("apppwd", appId, password, userName, ip, timeout);
	}

	public String getTokenByAppCredential(String appId, byte[] credential, String userName, String ip,
			Map attrs) throws AuthException {
		return getTokenByAppCredential(appId, credential, userName, ip, attrs, DEFAULT_TIMEOUT);
	}

	public String getTokenByAppCredential(String appId, byte[] credential, String userName, String ip,
			Map attrs, int timeout) throws AuthException {
		return requestToken("appcredential", appId, credential, userName, ip, timeout);
	}

	public String getTokenByUserPwd(String userName, byte[] password, String appId, String ip, Map attrs)
			throws AuthException {
		return getTokenByUserPwd(userName, password, appId, ip, attrs, DEFAULT_TIMEOUT);
	}

	public String getTokenByUserPwd(String userName, byte[] password, String appId, String ip, Map attrs,
			int timeout) throws AuthException {
		return requestToken("userpwd", appId, password, userName, ip, timeout);
	}

	private String requestToken(String type, String id, byte[] password, String userName, String ip, int timeout)
			throws AuthException {
		if (wsaddr == null) {
			throw new AuthException("sign-in service address is not set");
		}
		try {
			String form = "type=" + type + "&id=" + encode(id) + "&password="
					+ encode(new String(password, StandardCharsets.UTF_8)) + "&user=" + encode(userName)
					+ "&ip=" + encode(ip);
			HttpURLConnection conn = (HttpURLConnection) new URL(wsaddr).openConnection();
			int millis = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
			conn.setConnectTimeout(millis);
			conn.setReadTimeout(millis);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes(StandardCharsets.UTF_8));
			out.close();
			int code = conn.getResponseCode();
			if (code != 200) {
				conn.disconnect();
				throw new AuthException("sign-in service answered " + code + " for " + id);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8").trim();
		} catch (IOException e) {
			throw new AuthException("sign-in service call failed: " + e, e);
		}
	}

	private static String encode(String value) {
		return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
