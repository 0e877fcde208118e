/*
 * Holds a cached token and its creation time in milliseconds; the constructor takes further
 * sign-in details but keeps only these two.
 */
package com.huawei.hae.ws.client.token;

/**
 * 缓存的令牌：令牌本身及其创建时间（毫秒）
 */
public class TokenData {

	private final String token;
	private final long createTime;

	public TokenData(String appId, String userName, String password, String tokenType, String token, String ip,
			long createTime) {
		this.token = token;
		this.createTime = createTime;
	}

	public String getToken() {
		return token;
	}

	public long getCreateTime() {
		return createTime;
	}
}
