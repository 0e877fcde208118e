package com.huawei.hae.ws.client;

/**
 * 公共返回对象
 */
public class Tokens {

	/**
	 * Immutable; all three values are fixed at construction.
	 */
	final String uid;
	final String token;
	final String tokenType;

	/**
	 * Gets the value of the uid property.
	 * 
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * Gets the value of the token property.
	 * 
	 */
	public String getToken() {
		return token;
	}

	/**
	 * Gets the value of the tokenType property.
	 * 
	 */
	public String getTokenType() {
		return tokenType;
	}

	/**
	 * @param uid
	 * @param token
	 * @param tokenType
	 */
	public Tokens(String uid, String token, String tokenType) {
		super();
		this.uid = uid;
		this.token = token;
		this.tokenType = tokenType;
	}

}
