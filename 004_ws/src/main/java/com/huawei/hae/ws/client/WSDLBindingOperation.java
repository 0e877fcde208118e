/*
 * Holds the WSDL pieces that locate one operation: its definition, service, port, binding and
 * binding operation, as built by WSDLDefinition.getWSDLBindingOperation. The constructor copies
 * the target namespace from the definition and the port type from the binding, so neither may be
 * null.
 */
package com.huawei.hae.ws.client;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;

/**
 * WSDL 服务操作Operation 封装
 */
public class WSDLBindingOperation {

	public String targetNamespace;

	public String getTargetNamespace() {
		return targetNamespace;
	}

	private javax.wsdl.Definition definition;
	private javax.wsdl.Service service;
	private javax.wsdl.Port port;
	private javax.wsdl.PortType portType;
	private javax.wsdl.Binding binding;
	private javax.wsdl.BindingOperation bindingOperation;

	public WSDLBindingOperation(Definition definition, Service service, Port port, Binding binding,
			BindingOperation bindingOperation) {
		super();
		this.definition = definition;
		this.targetNamespace = this.definition.getTargetNamespace();
		this.service = service;
		this.port = port;
		this.binding = binding;
		this.bindingOperation = bindingOperation;
		// The port type is taken from the binding rather than passed in, so it always matches the
		// stored binding.
		this.portType = this.binding.getPortType();

	}

	public Definition getDefinition() {
		return definition;
	}

	public Service getService() {
		return service;
	}

	public Port getPort() {
		return port;
	}

	public Binding getBinding() {
		return binding;
	}

	public BindingOperation getBindingOperation() {
		return bindingOperation;
	}

	/**
	 * @return the portType
	 */
	public PortType getPortType() {
		return portType;
	}

}
