package com.huawei.hae.ws.client.token;

/**
 * 缓存的令牌：取得令牌所用的帐号信息、令牌本身及其创建时间（毫秒）
 */
public class TokenData {

	private final String appId;
	private final String userName;
	private final String password;
	private final String tokenType;
	private final String token;
	private final String ip;
	private final long createTime;

	public TokenData(String appId, String userName, String password, String tokenType, String token, String ip,
			long createTime) {
		this.appId = appId;
		this.userName = userName;
		this.password = password;
		this.tokenType = tokenType;
		this.token = token;
		this.ip = ip;
		this.createTime = createTime;
	}

	public String getToken() {
		return token;
	}

	public long getCreateTime() {
		return createTime;
	}
}
