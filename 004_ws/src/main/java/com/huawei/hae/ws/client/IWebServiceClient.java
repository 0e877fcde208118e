/*
 * Builds Axis Call objects for one service endpoint, with WS-Addressing headers and an optional
 * WS-Security header already attached. The constructor normalises the endpoint URL, picks a WSDL
 * URL through WSDLUtils and loads the parsed definition from WSDLCache; every later call reads
 * that definition and the target namespace. getCallProxy creates a ServiceProxy, whose createCall
 * hands back a CallProxy. It sets the service type, then runs init, which fixes the operation and
 * port type before the headers are built. Each request therefore gets its own Service, Call and
 * header set.
 */
package com.huawei.hae.ws.client;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.wsdl.Binding;
import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;
import javax.xml.soap.SOAPException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.message.SOAPHeaderElement;

public class IWebServiceClient {
	private WSDLDefinition wsDefinition;

	/** 目标空间 */
	private String targetNamespace;

	public String getTargetNamespace() {
		return targetNamespace;
	}

	private URL endpoint;

	private String endPointURL; // endpoint去除？参数部分

	private String serviceType;

	/**
	 * Passes "SOAP" as the type, so the plain getWsdlURL path is used rather than the open
	 * variant.
	 */
	public IWebServiceClient(String endpoint) throws ISoapException {
		this(endpoint, "SOAP");
	}

	public IWebServiceClient(String endpoint, String urlType)
			throws ISoapException {
		this.serviceType = urlType;
		// Parses the endpoint before any WSDL lookup, so a malformed address fails here with
		// ISoapException and no cache access happens.
		setEndPoint(endpoint);

		String wsdlURL = null;
		// Only the exact string "OPEN_SOAP" selects the open WSDL URL; any other value, null
		// included, falls to getWsdlURL.
		if ("OPEN_SOAP".equals(urlType)) {
			wsdlURL = WSDLUtils.getWsdlURL4Open(endpoint);
		} else {
			wsdlURL = WSDLUtils.getWsdlURL(endpoint);
		}
		wsDefinition = WSDLCache.getInstance().getWSDLDefinition(wsdlURL);
		if (wsDefinition == null) {
			throw new ISoapException("得到WSDLDefinition异常!");
		}
		this.targetNamespace = wsDefinition.getTargetNamespace();
	}

	private void setEndPoint(String address) throws ISoapException {
		try {
			endpoint = new URL(address);
			// getPort returns -1 when the URL has no explicit port, and the ":port" segment is
			// then left out.
			endPointURL = endpoint.getProtocol() + "://" + endpoint.getHost()
					+ (endpoint.getPort() == -1 ? "" : ":" + endpoint.getPort())
					+ SoapToolUtils.trimEnd(endpoint.getPath(), "/");
		} catch (MalformedURLException e) {
			throw new ISoapException(e);
		}
	}

	public String getEndPointURL() {
		return this.endPointURL;
	}

	private class ServiceProxy extends Service {
		private static final long serialVersionUID = -5016573520922411541L;

		@Override
		public javax.xml.rpc.Call createCall() throws ServiceException {
			// Returns a CallProxy and stores it in the inherited _call field, which lets
			// getCallProxy cast the result of createCall to CallProxy.
			_call = new CallProxy(this);
			return _call;
		}
	}

	private class CallProxy extends Call {
		/**
		 * Read by addHeader(uid, token); "OPEN_SOAP" turns off mustUnderstand on the security
		 * header.
		 */
		private String serviceType;

		public CallProxy(Service service) {
			super(service);
		}

		public String getServiceType() {
			return serviceType;
		}

		public void setServiceType(String serviceType) {
			this.serviceType = serviceType;
		}

		/**
		 * Adds the security header, then the three addressing headers, so a secured call carries
		 * four headers in all; addHeader(securityHeader) resolves to Call's own overload, not this
		 * class's methods.
		 */
		private void addHeader(String uid, String token) throws SOAPException {
			SOAPHeaderElement securityHeader = SOAPHeaderBuilder
					.builderSecurityHeaderElement(
							"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd",
							"wsse", "Security", uid, token);
			if ("OPEN_SOAP".equals(this.serviceType)) {
				securityHeader.setMustUnderstand(false);
			}
			addHeader(securityHeader);
			addHeader();
		}

		private String getAction() {
			String action_part_end = this.getPortTypeName().getLocalPart()
					+ "/" + this.getOperationName().getLocalPart() + "Request";
			String targetNamespace = IWebServiceClient.this.getTargetNamespace();
			return targetNamespace
					+ (targetNamespace.lastIndexOf("/") == targetNamespace
							.length() - 1 ? action_part_end : ("/" + action_part_end));
		}

		/**
		 * Adds wsa:To with the trimmed endpoint URL, wsa:MessageID with a freshly built ID, and
		 * wsa:Action from getAction.
		 */
		private void addHeader() {
			String to = IWebServiceClient.this.getEndPointURL();
			SOAPHeaderElement toHeader = SOAPHeaderBuilder.builderHeaderElement(
					"http://www.w3.org/2005/08/addressing", "wsa", "To", to);
			this.addHeader(toHeader);

			SOAPHeaderElement messageIDHeader = SOAPHeaderBuilder.builderHeaderElement(
					"http://www.w3.org/2005/08/addressing", "wsa", "MessageID",
					SoapToolUtils.getMessageID());
			this.addHeader(messageIDHeader);

			SOAPHeaderElement actionHeader = SOAPHeaderBuilder
					.builderHeaderElement(
							"http://www.w3.org/2005/08/addressing", "wsa",
							"Action", getAction());
			this.addHeader(actionHeader);
		}

		private void init(QName serviceQName, String operationName,
				String uid, String token, boolean isSecurityHeader)
				throws SOAPException {
			setOperationName(new QName(
					IWebServiceClient.this.getTargetNamespace(), operationName));
			// An operation missing from the WSDL binding raises an unchecked RuntimeException
			// rather than SOAPException.
			WSDLBindingOperation bindingOperation = wsDefinition
					.getWSDLBindingOperation(serviceQName, operationName);
			if (bindingOperation == null) {
				throw new RuntimeException("operationName=" + operationName
						+ " is not found");
			}
			Binding binding = bindingOperation.getBinding();
			// portTypeName为PortType名称
			setPortTypeName(binding.getPortType().getQName());

			// Without the security flag, uid and token are ignored and only the addressing headers
			// are added.
			if (isSecurityHeader) {
				addHeader(uid, token);
			} else {
				addHeader();
			}

		}

		@Override
		public Object invoke(Object[] params) throws RemoteException {
			return super.invoke(params);
		}
	}

	/**
	 * Calls setServiceType before init, because init reads the service type while building the
	 * security header. SOAPAction use is switched on for every returned call.
	 */
	public Call getCallProxy(QName serviceQName, String operationName,
			String uid, String dynamicToken, boolean isSecurityHeader)
			throws ServiceException, SOAPException {
		ServiceProxy service = new ServiceProxy();
		service.setCacheWSDL(true);
		CallProxy call = (CallProxy) service.createCall();
		call.setServiceType(this.serviceType);
		call.init(serviceQName, operationName, uid, dynamicToken,
				isSecurityHeader);
		call.setTargetEndpointAddress(getEndPointURL());
		call.setUseSOAPAction(true);
		return call;
	}

	/**
	 * Convenience overload with no credentials, so no security header is added.
	 */
	public Call getCallProxy(QName serviceQName, String operationName)
			throws ServiceException, SOAPException {
		return getCallProxy(serviceQName, operationName, null, null,
				false);
	}
	
	public Call getCallProxy(String operationName)
			throws ServiceException, SOAPException {
		return getCallProxy(operationName, null, null, false);
	}
	
	public Call getCallProxy(String operationName,
			String uid, String dynamicToken, boolean isSecurityHeader)
			throws ServiceException, SOAPException {
		// Uses the WSDL's default service when the caller names none.
		QName serviceQName = wsDefinition.getDefaultService().getQName();
		return getCallProxy(serviceQName, operationName, uid, dynamicToken, isSecurityHeader);
	}
	
}
