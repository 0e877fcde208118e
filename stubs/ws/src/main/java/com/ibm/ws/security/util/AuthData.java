/*
 * Plain stand-in for WebSphere's com.ibm.ws.security.util.AuthData: the user id and password kept
 * under a J2C alias.
 */
package com.ibm.ws.security.util;

public class AuthData {

	public String uid;

	public String psw;

	public AuthData(String uid, String psw) {
		this.uid = uid;
		this.psw = psw;
	}
}
