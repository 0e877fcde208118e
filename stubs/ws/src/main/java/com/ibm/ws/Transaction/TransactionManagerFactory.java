/*
 * Plain stand-in for WebSphere's com.ibm.ws.Transaction.TransactionManagerFactory: outside the
 * application server no global transaction runs, so the manager has no global id (null).
 */
package com.ibm.ws.Transaction;

public class TransactionManagerFactory {

	private static final ExtendedTransactionManager MANAGER = new ExtendedTransactionManager();

	public static ExtendedTransactionManager getTransactionManager() {
		return MANAGER;
	}
}
