/*
 * Plain stand-in for WebSphere's com.ibm.ws.security.auth.j2c.WSDefaultPrincipalMapping: the J2C
 * alias store is read from the system properties "j2c.&lt;alias&gt;.uid" and
 * "j2c.&lt;alias&gt;.psw"; an alias without them is not found (null).
 */
package com.ibm.ws.security.auth.j2c;

import com.ibm.ws.security.util.AuthData;

public class WSDefaultPrincipalMapping {

	public static AuthData getAuthDataInt(String alias) {
		String uid = System.getProperty("j2c." + alias + ".uid");
		if (uid == null) {
			return null;
		}
		return new AuthData(uid, System.getProperty("j2c." + alias + ".psw"));
	}
}
