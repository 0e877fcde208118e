/*
 * Wraps a parsed javax.wsdl Definition and answers lookups by service name and operation name.
 * getPortType and getWSDLBindingOperation walk the same path: the service, then each port, its
 * binding and each binding operation. They stop at the first operation whose name equals the
 * requested method, and return null when none matches. If two ports bind operations with the same
 * name, the one reached first in the ports map wins.
 */
package com.huawei.hae.ws.client;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.xml.namespace.QName;

import org.apache.log4j.Logger;

/**
 * WSDL WSDLDefinition 封装
 */
public class WSDLDefinition {

	private static final Logger logger = Logger.getLogger(WSDLDefinition.class);

	/**
	 * @return the targetNamespace
	 */
	public String getTargetNamespace() {
		return targetNamespace;
	}

	private javax.wsdl.Definition definition;

	public Definition getDefinition() {
		return definition;
	}

	public String targetNamespace;

	/**
	 * @param definition
	 */
	public WSDLDefinition(Definition definition) {
		super();
		this.definition = definition;
		// targetNamespace is copied once here, so the definition must be non-null.
		this.targetNamespace = this.definition.getTargetNamespace();
	}

	public Service getService(QName qName) {
		return definition.getService(qName);
	}

	/**
	 * Debug helper that returns at once for a null map. Every value must be a Port, or the cast
	 * throws ClassCastException.
	 */
	public static void printMapInfo(Map hashMap) {
		if (hashMap == null) {
			return;
		}
		Set<Map.Entry> set = hashMap.entrySet();
		Iterator<Map.Entry> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry entry = it.next();
			Object key = entry.getKey();
			Port port = (Port) entry.getValue();
			logger.debug("--------------------------------------------");
			logger.debug("key=" + key);
			logger.debug(port + ":" + port.getClass() + ":" + port.getBinding().getBindingOperations());
		}
	}

	/**
	 * Returns the first service in the map's iteration order, or null when the definition has no
	 * services. With several services, the one returned depends on that order.
	 */
	public Service getDefaultService() {
		Map<QName, Service> services = definition.getServices();
		Set<Map.Entry<QName, Service>> entries = services.entrySet();
		Iterator<Map.Entry<QName, Service>> iterator = entries.iterator();
		if (iterator.hasNext()) {
			Map.Entry<QName, Service> entry = iterator.next();
			return entry.getValue();
		}
		return null;
	}

	public PortType getPortType(QName serviceQName, String method) {
		Service srv = getService(serviceQName);
		Map<QName, Port> ports = srv.getPorts();
		Set<Map.Entry<QName, Port>> set = ports.entrySet();
		Iterator<Map.Entry<QName, Port>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<QName, Port> entry = it.next();
			Port port = entry.getValue();
			Binding binding = port.getBinding();
			List<BindingOperation> bos = binding.getBindingOperations();
			Iterator<BindingOperation> it1 = bos.iterator();
			while (it1.hasNext()) {
				BindingOperation bo = it1.next();
				String operationName = bo.getName();
				// Matching is a case-sensitive comparison on the operation name; a null method
				// never matches, so the result is null.
				if (operationName.equals(method)) {
					return binding.getPortType();
				}
			}
		}
		return null;
	}

	public WSDLBindingOperation getWSDLBindingOperation(QName serviceQName, String method) {
		Service service = getService(serviceQName);
		Map<QName, Port> ports = service.getPorts();
		Set<Map.Entry<QName, Port>> set = ports.entrySet();
		Iterator<Map.Entry<QName, Port>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<QName, Port> entry = it.next();
			Port port = entry.getValue();
			Binding binding = port.getBinding();
			List<BindingOperation> bos = binding.getBindingOperations();
			Iterator<BindingOperation> it1 = bos.iterator();
			while (it1.hasNext()) {
				BindingOperation bo = it1.next();
				String operationName = bo.getName();
				if (operationName.equals(method)) {
					// The result carries the service, port and binding where the match was found,
					// so it describes that port's operation specifically.
					return new WSDLBindingOperation(this.definition, service, port,
							binding, bo);
				}
			}
		}
		return null;
	}

}
