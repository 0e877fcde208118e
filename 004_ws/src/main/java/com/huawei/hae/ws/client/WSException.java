package com.huawei.hae.ws.client;

import java.io.Serializable;

/**
 * <p>Java class for WSException complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="WSException">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="faultBean" type="FaultBean" minOccurs="0"/>
 *         &lt;element name="message" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
public class WSException implements Serializable {

	/**
	 * Fixed value keeps serialized forms compatible.
	 */
	private static final long serialVersionUID = -4235229808389333479L;
	/**
	 * Both fields are optional and may be null.
	 */
	protected FaultBean faultBean;
	protected String message;

	/**
	 * Gets the value of the faultBean property.
	 * 
	 * @return possible object is {@link FaultBean }
	 * 
	 */
	public FaultBean getFaultBean() {
		return faultBean;
	}

	/**
	 * Sets the value of the faultBean property.
	 * 
	 * @param value
	 *            allowed object is {@link FaultBean }
	 * 
	 */
	public void setFaultBean(FaultBean value) {
		this.faultBean = value;
	}

	/**
	 * Gets the value of the message property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Sets the value of the message property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMessage(String value) {
		this.message = value;
	}

}
