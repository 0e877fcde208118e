/*
 * Checks the TokenUtils cache. The first getToken fetches from the local auth service, and a
 * repeat returns the cached token with no new fetch. An entry aged three minutes is fetched anew,
 * and a bad password fails. The private static cachedInstances map is read by reflection under the
 * key "[app9][pw][2]".
 */
package com.huawei.hae.ws.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.huawei.hae.ws.LocalServer;
import com.huawei.hae.ws.client.token.TokenData;
import com.huawei.it.auth.exception.AuthException;
import com.huawei.it.authentication.helper.AuthenticationDelegate;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;

public class TokenUtilsTest {

	@Test
	public void fetchesCachesAndRefreshesToken() throws Exception {
		LocalServer server = new LocalServer();
		AuthenticationDelegate.getInstance().setWsaddr(server.url("/auth"));
		try {
			String token = TokenUtils.getToken("app9", "pw", "2");
			assertEquals("tok-app9-1", token);
			assertEquals(token, TokenUtils.getToken("app9", "pw", "2"));
			assertEquals(1, server.tokensIssued.get());

			// three minutes later the cached token is fetched anew
			Field field = TokenUtils.class.getDeclaredField("cachedInstances");
			field.setAccessible(true);
			TokenUtils.Holder<TokenData> holder = ((Map<String, TokenUtils.Holder<TokenData>>) field.get(null)).get("[app9][pw][2]");
			// Rebuilds the entry with createTime 180000 ms earlier, keeping the other fields.
			holder.set(new TokenData("app9", null, "pw", "2", token, "ip", holder.get().getCreateTime() - 180000));
			String refreshed = TokenUtils.getToken("app9", "pw", "2");
			assertNotEquals(token, refreshed);
			assertEquals(refreshed, TokenUtils.getToken("app9", "pw", "2"));
			assertEquals(2, server.tokensIssued.get());

			try {
				TokenUtils.getToken("app9", "bad", "1");
				fail();
			} catch (TokenException e) {
				// The auth failure reaches the caller as a TokenException whose cause is the
				// AuthException.
				assertEquals(AuthException.class, e.getCause().getClass());
			}
		} finally {
			server.stop();
		}
	}
}
