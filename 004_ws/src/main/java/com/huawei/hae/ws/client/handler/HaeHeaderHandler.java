package com.huawei.hae.ws.client.handler;

import com.huawei.hae.ws.client.HaeHeaderThreadLocal;

import javax.xml.namespace.QName;
import javax.xml.soap.MimeHeaders;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;

/**
 * Handler.<br/>
 * 用于处理结果字段.
 */
public class HaeHeaderHandler extends BasicHandler {

	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 2669360248649098968L;

	/**
	 * init.
	 */
	public void init() {
		super.init();
	}

	/**
	 * cleanup.
	 */
	public void cleanup() {
		// called when the handler is discarded
		super.cleanup();
	}

	/**
	 * invoke.
	 *
	 * @param mc
	 *            MessageContext
	 * @throws AxisFault
	 *             ex
	 */
	public void invoke(MessageContext mc) throws AxisFault {
		MimeHeaders mimeHeaders = mc.getMessage().getMimeHeaders();

		String haeHeader = HaeHeaderThreadLocal.getHaeHeader();

		// Adds headers rather than setting them, so invoking this twice on one message duplicates
		// them. The HAE header value comes from the current thread, so the caller must set it on
		// the same thread first.
		mimeHeaders.addHeader("HAEHead", haeHeader);
		// Asks the server for gzip, which the response is then unpacked by GzipHandler when it
		// reports that encoding.
		mimeHeaders.addHeader("Accept-Encoding", "gzip");
	}

	/**
	 * getHeaders
	 *
	 * @return QName[]
	 */
	public QName[] getHeaders() {
		// you return an array with the headers you understand
		return new QName[1];
	}
}
