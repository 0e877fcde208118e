/*
 * Plain stand-in for WebSphere's com.ibm.ws.Transaction.ExtendedTransactionManager: no global
 * transaction is started outside the application server, so there is no global id.
 */
package com.ibm.ws.Transaction;

public class ExtendedTransactionManager {

	public String getGlobalGlobalID() {
		return null;
	}
}
