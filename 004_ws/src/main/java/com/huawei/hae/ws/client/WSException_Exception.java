/*
 * Checked exception that can carry a WSException fault bean alongside its message. Only the two
 * constructors that take a WSException set faultInfo; with the others, getFaultInfo returns null.
 */
package com.huawei.hae.ws.client;

public class WSException_Exception extends Exception {

	private static final long serialVersionUID = 1L;

	private WSException faultInfo;

    public WSException_Exception(Throwable throwable) {
    	super(throwable);
    }
    
    public WSException_Exception(String message, Throwable throwable) {
    	super(message, throwable);
    }
    
    public WSException_Exception(String message) {
        super(message);
    }

    public WSException_Exception(String message, WSException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public WSException_Exception(String message, WSException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public WSException getFaultInfo() {
        return this.faultInfo;
    }
}
