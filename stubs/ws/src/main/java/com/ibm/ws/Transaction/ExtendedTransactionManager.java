package com.ibm.ws.Transaction;

/**
 * Plain stand-in for WebSphere's com.ibm.ws.Transaction.ExtendedTransactionManager: no global
 * transaction is started outside the application server, so there is no global id.
 */
public class ExtendedTransactionManager {

	public String getGlobalGlobalID() {
		return null;
	}
}
