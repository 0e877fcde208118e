/*
 * Issues authentication tokens and caches them by appId, password and token type for a
 * three-minute window. getToken builds a cache key and fetches or creates the Holder for that key.
 * It refreshes the held TokenData under a lock on that holder, with a second freshness check, so
 * concurrent callers for one key cause only one authentication call. The sgtimeout system property
 * only decides which delegate overloads run and, when set, supplies a call timeout derived from
 * it. The cache lifetime is the same either way.
 */
package com.huawei.hae.ws.client;

import com.huawei.hae.ws.client.token.TokenData;
import com.huawei.hae.ws.util.IPTool;
import com.huawei.it.auth.exception.AuthException;
import com.huawei.it.authentication.helper.AuthenticationDelegate;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 令牌Token 获取及缓存
 */
public class TokenUtils {

	private static final Logger LOGGER = Logger.getLogger(TokenUtils.class);

	/**
	 * Mutable box kept in the cache map, so each key has one stable object to synchronize on while
	 * its TokenData is replaced. The volatile field lets readers outside the lock see a refreshed
	 * value.
	 */
	public static class Holder<T> {
		private volatile T value;

		public void set(T value) {
			this.value = value;
		}

		public T get() {
			return value;
		}
	}

	private static final ConcurrentMap<String, Holder<TokenData>> cachedInstances = new ConcurrentHashMap<String, Holder<TokenData>>();

	// 3分钟
	private static final long EXPIRE_TIME = 3 * 60 * 1000; // 180000

	/**
	 * 依据帐号类型获取令牌，并按 appId/密码/类型 缓存
	 * 
	 * @param appId
	 *            app认证值
	 * @param userName
	 *            用户名
	 * @param password
	 *            appid密码 appcredential凭证 userPwd_ad用户密码
	 * @param ip
	 *            ip
	 * @param token_type
	 *            帐号类型
	 * @return 令牌
	 */
	public static String getToken(String appId, String userName, String password, String ip, String token_type)
			throws TokenException {

		// A null token_type throws NullPointerException here. For "transmittoken" the password
		// already is the token, so it is returned with no caching and no authentication call.
		if (token_type.equals("transmittoken")) {
			return password;
		}
		// userName and ip are not part of the key, so calls that differ only in them share one
		// cached token. Example: app a1, password p1 and type 2 give "[a1][p1][2]".
		String key = new StringBuilder().append("[").append(appId).append("]").append("[").append(password).append("]")
				.append("[").append(token_type).append("]").toString();
		String token = "";
		TokenData tokenData = null;
		Holder<TokenData> holder = cachedInstances.get(key);
		// putIfAbsent followed by a re-read makes racing threads all end up with the same Holder
		// instance, which the synchronized blocks below depend on.
		if (holder == null) {
			cachedInstances.putIfAbsent(key, new Holder<TokenData>());
			holder = cachedInstances.get(key);
		}
		tokenData = holder.get();
		// 从Java属性取 sgtimeout
		String sgtimeout = getSgtimeout();
		if (LOGGER.isTraceEnabled()){
			LOGGER.trace(new StringBuilder().append("sgtimeout==").append(sgtimeout).toString());
		}
		if (StringUtils.isBlank(sgtimeout)) {
			// 如果没有配置，则直接3分钟，归零
			if (tokenData == null || (System.currentTimeMillis() - tokenData.getCreateTime()) >= EXPIRE_TIME) {
				synchronized (holder) {
					// Checked again inside the lock because another thread may have refreshed the
					// holder while this one waited.
					tokenData = holder.get();
					if (tokenData == null || (System.currentTimeMillis() - tokenData.getCreateTime()) >= EXPIRE_TIME) {

						AuthenticationDelegate delegate = AuthenticationDelegate.getInstance();
						Map attrsMap2Str = new HashMap();
						try {
							if (LOGGER.isTraceEnabled())
								LOGGER.trace("sgtimeout is blank, start get token");
							byte[] pwd_tokens = password.getBytes("utf-8");
							// Type "2" and any unrecognised value use the app-password call, "1"
							// the credential call and "7" a user/password call. Type "6" returns
							// the password itself as the token.
							if (token_type.equals("2")) {// app账号
								token = delegate.getTokenByAppPwd(appId, pwd_tokens, userName, ip, attrsMap2Str);
							} else if (token_type.equals("1")) {// 证书

								token = delegate.getTokenByAppCredential(appId, pwd_tokens, null, ip, attrsMap2Str);
							} else if (token_type.equals("7")) {// user/pwd
								// For type 7 the supplied user name is replaced by appId, and
								// appId is also what TokenData stores as the user.
								userName = appId;
								token = delegate.getTokenByUserPwd(userName, pwd_tokens, appId, ip, attrsMap2Str);
							} else if (token_type.equals("6")) {// 免登录
								token = new String(pwd_tokens, "utf-8");
							} else {
								token = delegate.getTokenByAppPwd(appId, pwd_tokens, userName, ip, attrsMap2Str);
							}
							long create_time = System.currentTimeMillis();
							tokenData = new TokenData(appId, userName, password, token_type, token, ip, create_time);
							// Storing the new TokenData restarts the three-minute window from this
							// moment.
							holder.set(tokenData);
						} catch (AuthException e) {
							LOGGER.error(e.getMessage(), e);
							throw new TokenException(e);
						} catch (Throwable e) {
							LOGGER.error(e.getMessage(), e);
							throw new TokenException(e);
						}
					}
				}
			}
		} else {
			// 如果有配置，
			long lsgtimeout = 0;
			try {
				// A non-numeric sgtimeout such as "abc" makes every call fail with TokenException
				// instead of falling back to the default path.
				lsgtimeout = Long.valueOf(sgtimeout);
			} catch (NumberFormatException nfe) {
				throw new TokenException(nfe);
			}
			long eTime = getExpireTimeBySgtimeout(lsgtimeout);
			if (tokenData == null || (System.currentTimeMillis() - tokenData.getCreateTime()) >= eTime) {
				synchronized (holder) {
					tokenData = holder.get();
					if (tokenData == null || (System.currentTimeMillis() - tokenData.getCreateTime()) >= eTime) {
						AuthenticationDelegate delegate = AuthenticationDelegate.getInstance();
						try {
							byte[] pwd_tokens = password.getBytes("utf-8");
							int timeout = (int) getTimeoutBySgtimeout(lsgtimeout);
							if (LOGGER.isTraceEnabled())
								LOGGER.trace(new StringBuilder().append("sgtimeout=").append(sgtimeout).append(", timeout to auth.jar is ").append(timeout).toString());
							if (token_type.equals("2")) {// app账号
								// These overloads take a null attribute map plus the timeout
								// derived from sgtimeout.
								token = delegate.getTokenByAppPwd(appId, pwd_tokens, userName, ip, null, timeout);
							} else if (token_type.equals("1")) {// 证书
								long start = System.currentTimeMillis();
								token = delegate.getTokenByAppCredential(appId, pwd_tokens, null, ip, null, timeout);
								if (LOGGER.isTraceEnabled()) {
									LOGGER.trace(new StringBuilder().append("gettokenbyappcredential time:").append(System.currentTimeMillis() - start).toString());
								}
							} else if (token_type.equals("7")) {// user/pwd
								userName = appId;
								token = delegate.getTokenByUserPwd(userName, pwd_tokens, appId, ip, null, timeout);
							} else if (token_type.equals("6")) {// 免登录
								token = new String(pwd_tokens, "utf-8");
							} else {
								token = delegate.getTokenByAppPwd(appId, pwd_tokens, userName, ip, null, timeout);
							}
							long create_time = System.currentTimeMillis();
							tokenData = new TokenData(appId, userName, password, token_type, token, ip, create_time);
							holder.set(tokenData);
						} catch (AuthException e) {
							LOGGER.error(e.getMessage(), e);
							throw new TokenException(e);
						} catch (Throwable e) {
							LOGGER.error(e.getMessage(), e);
							throw new TokenException(e);
						}
					}
				}
			}
		}
		// tokenData is either the fresh cached value or the one just stored. token is returned
		// only if tokenData is still null.
		token = tokenData == null ? token : tokenData.getToken();
		return token;
	}

	// 依据 sgtimeout 计算传给认证接口的超时时间
	private static long getTimeoutBySgtimeout(long lsgtimeout) {
		// Integer division drops the remainder: sgtimeout 10 gives 3 * 5 * 60 = 900, and any value
		// from 0 to 2 gives 0.
		int tmp = (int) (lsgtimeout / 3); 
		long timeout = tmp * 5 * 60;
		return timeout;
	}

	/**
	 * Ignores its argument and returns EXPIRE_TIME, so sgtimeout never changes how long a cached
	 * token lives.
	 */
	private static long getExpireTimeBySgtimeout(long lsgtimeout) {
		return EXPIRE_TIME;
	}

	/**
	 * Maps a missing or blank property to the empty string, so getToken needs only one blank
	 * check.
	 */
	public static String getSgtimeout() {
		String sgtimeout = System.getProperty("sgtimeout");
		if (StringUtils.isBlank(sgtimeout)) {
			return "";
		} else {
			return sgtimeout;
		}
	}

	/**
	 * 依据帐号类型获取令牌，使用本机IP
	 * 
	 * @param appId
	 *            app认证值
	 * @param password
	 *            appid密码 appcredential凭证 userPwd_ad用户密码
	 * @param token_type
	 *            帐号类型
	 * @return 令牌
	 */
	public static String getToken(String appId, String password, String token_type) throws TokenException {
		// Passes a null user name and the local address reported by IPTool.
		return getToken(appId, null, password, IPTool.getLocalIP(), token_type);
	}


}
