/*
 * Static factory for Axis SOAP header elements: a plain named header with an optional text value,
 * a WS-Security UsernameToken header, and a WS-AtomicTransaction coordination header. Each
 * qualified name is built from the namespace plus a "prefix:localPart" string. Child elements are
 * added in a fixed nesting that mirrors the XML layout the receiving service reads.
 */
package com.huawei.hae.ws.client;

import com.ibm.ws.Transaction.TransactionManagerFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.apache.axis.message.SOAPHeaderElement;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public final class SOAPHeaderBuilder {
	private static final Logger logger = Logger
			.getLogger(SOAPHeaderBuilder.class);

	private SOAPHeaderBuilder() {
		// nothing to do
	}

	public static SOAPHeaderElement builderHeaderElement(String namespaceURI,
			String prefix, String localPart) {
		// The prefix goes inside the local-part string, e.g. "wsa" and "To" give "wsa:To"; the
		// QName's own prefix stays empty.
		QName qname = new QName(namespaceURI, prefix + ":" + localPart);
		return new SOAPHeaderElement(qname);
	}

	public static SOAPHeaderElement builderHeaderElement(String namespaceURI,
			String prefix, String localPart, String value) {
		QName qname = new QName(namespaceURI, prefix + ":" + localPart);
		SOAPHeaderElement header = new SOAPHeaderElement(qname);
		header.setValue(value);
		return header;
	}

	public static SOAPHeaderElement builderSecurityHeaderElement(
			String namespaceURI, String prefix, String localPart, String uid,
			String token) throws SOAPException {
		SOAPHeaderElement security = builderHeaderElement(namespaceURI, prefix,
				localPart);
		// mustUnderstand starts as true; IWebServiceClient clears it afterwards for "OPEN_SOAP"
		// calls.
		security.setMustUnderstand(true);
		// Builds Security/UsernameToken/{Username, Password}; the token is sent as the password
		// text under the PasswordText type, with no hashing.
		SOAPElement UsernameToken = security.addChildElement("UsernameToken");
		UsernameToken.setAttribute("Id", "unt_20");
		UsernameToken
				.addNamespaceDeclaration(
						"wsu",
						"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
		SOAPElement Username = UsernameToken.addChildElement("Username");
		Username.setValue(uid);
		SOAPElement Password = UsernameToken.addChildElement("Password");
		Password
				.setAttribute(
						"Type",
						"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText");
		Password.setValue(token);
		return security;
	}

	public static SOAPHeaderElement builderTransHeaderElement(String namespaceURI,
			String prefix, String localPart) throws SOAPException {
		// Reads the current global transaction ID; a null, empty or whitespace-only ID throws
		// SOAPException, so a user transaction must already be started.
		String identity = TransactionManagerFactory
				.getTransactionManager().getGlobalGlobalID();
		logger.debug("transaction global global id: " + identity);
		if (StringUtils.isBlank(identity)) {
			throw new SOAPException(
					"transaction global id is required, make sure you have started user transaction");
		}
		SOAPHeaderElement trans = builderHeaderElement(namespaceURI, prefix,
				localPart);
		trans.setMustUnderstand(true);

		// Identifier, txID and instanceID all carry the same "com.ibm.ws.wstx:" + ID value.
		SOAPElement Identifier = trans.addChildElement("Identifier");
		Identifier.setValue("com.ibm.ws.wstx:" + identity);

		SOAPElement Expires = trans.addChildElement("Expires");
		Expires.setValue("910000");

		SOAPElement CoordinationType = trans
				.addChildElement("CoordinationType");
		CoordinationType.setValue("http://schemas.xmlsoap.org/ws/2004/10/wsat");

		SOAPElement RegistrationService = trans
				.addChildElement("RegistrationService");

		SOAPElement Address = RegistrationService.addChildElement("Address",
				"wsa", "http://schemas.xmlsoap.org/ws/2004/08/addressing");
		// The registration address is built from this host's canonical name plus a fixed port and
		// path, so getHostName can throw here.
		Address.setValue("http://" + getHostName()
				+ ":9081/_IBMSYSAPP/wscoor/services/RegistrationCoordinatorPort");

		SOAPElement ReferenceParameters = RegistrationService
				.addChildElement("ReferenceParameters", "wsa",
						"http://schemas.xmlsoap.org/ws/2004/08/addressing");

		SOAPElement deferable = ReferenceParameters.addChildElement(
				"deferable", "websphere-wsat",
				"http://wstx.Transaction.ws.ibm.com/extension");
		deferable.setValue("true");

		SOAPElement RoutingInformation = ReferenceParameters.addChildElement(
				"RoutingInformation", "wsaucf",
				"http://ucf.wsaddressing.ws.ibm.com");

		SOAPElement Fragile = RoutingInformation.addChildElement("Fragile",
				"wsaucf");
		// Gets a new random UUID on every build, so two headers for the same transaction differ
		// only here.
		Fragile.setValue(UUID.randomUUID().toString());

		SOAPElement VirtualHostName = ReferenceParameters.addChildElement(
				"VirtualHostName", "wsaucf",
				"http://ucf.wsaddressing.ws.ibm.com");
		VirtualHostName.setValue("default_host");

		SOAPElement txID = ReferenceParameters.addChildElement("txID",
				"websphere-wsat", "http://wstx.Transaction.ws.ibm.com/extension");
		txID.setValue("com.ibm.ws.wstx:" + identity);

		SOAPElement instanceID = ReferenceParameters.addChildElement(
				"instanceID", "websphere-wsat",
				"http://wstx.Transaction.ws.ibm.com/extension");
		instanceID.setValue("com.ibm.ws.wstx:" + identity);

		return trans;
	}

	/**
	 * Wraps UnknownHostException in SOAPException, so callers deal with a single checked type.
	 */
	public static String getHostName() throws SOAPException {
		try {
			InetAddress inetAdd = InetAddress.getLocalHost();
			return inetAdd.getCanonicalHostName();
		} catch (UnknownHostException e) {
			throw new SOAPException(e);
		}
	}

}
