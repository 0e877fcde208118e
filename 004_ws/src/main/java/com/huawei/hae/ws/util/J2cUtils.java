/*
 * Looks up the application server's J2C authentication data by alias. When none is found it fails
 * fast with an IllegalArgumentException naming the alias, so callers never receive null.
 */
package com.huawei.hae.ws.util;

import com.ibm.ws.security.auth.j2c.WSDefaultPrincipalMapping;
import com.ibm.ws.security.util.AuthData;

/**
 * <p><strong>Title:</strong>J2c对象助手</p>
 * <p><strong>Description:</strong>J2c对象助手</p>
 *
 */
public class J2cUtils {

	/**
	 * 根据别名获取J2c对象
	 * @param j2cAlias 别名
	 * @return J2c对象
	 */
	public static AuthData getAuthDataInt(String j2cAlias) {
		AuthData ad = WSDefaultPrincipalMapping.getAuthDataInt(j2cAlias);
		if (ad == null) {
			throw new IllegalArgumentException("j2cAlias[" + j2cAlias
					+ "] is not found");
		}
		return ad;
	}

	@Override
	public String toString() {
		return super.toString();
	}
	
}
