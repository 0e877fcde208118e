/*
 * Response-side Axis handler that gunzips the SOAP response when its Content-Encoding header
 * mentions gzip. It decodes the result as UTF-8 and puts a rebuilt Message, carrying the original
 * MIME headers, into the MessageContext. invoke makes the check and the swap, and
 * inputStreamToByteArray does the decompression.
 */
package com.huawei.hae.ws.client.handler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import javax.xml.namespace.QName;
import javax.xml.soap.MimeHeaders;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;

/**
 * Handler.<br/>
 * 用于处理结果字段.
 */
public class GzipHandler extends BasicHandler {

	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = -7342861366669300921L;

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

		Message soapMsg = mc.getResponseMessage();

		MimeHeaders mimeHeaders = soapMsg.getMimeHeaders();

		// Only the first value of the header is inspected, and indexOf accepts any value that
		// contains gzip, so x-gzip matches as well.
		String[] headers = mimeHeaders.getHeader("Content-Encoding");

		byte[] soap = mc.getResponseMessage().getSOAPPartAsBytes();

		if (headers != null) {
			String coding = headers[0];
			if (coding != null && coding.indexOf("gzip") != -1) {
				try {
					byte[] afterArray = inputStreamToByteArray(new ByteArrayInputStream(soap));
					String after = new String(afterArray, "utf-8");
					// The rebuilt message reuses the same MimeHeaders object, so Content-Encoding
					// still reads gzip on the new message.
					Message msg = new Message(after, false, soapMsg.getMimeHeaders());

					mc.setResponseMessage(msg);
				} catch (IOException ioex) {
					// A decompression failure leaves the handler as an unchecked
					// IllegalArgumentException, not as an AxisFault.
					throw new IllegalArgumentException(ioex);
				}
			}
		}
	}

	public static byte[] inputStreamToByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The GZIPInputStream constructor reads the gzip header at once, so bytes that are not
		// gzip fail here with an IOException.
		GZIPInputStream gis = new GZIPInputStream(is);
		try {
			int i = -1;
			byte[] bs = new byte[1024];
			while ((i = gis.read(bs)) != -1) {
				baos.write(bs, 0, i);
			}
		} finally {
			// Closing the gzip stream also closes the wrapped stream; the in-memory output buffer
			// needs no closing.
			gis.close();
		}
		return baos.toByteArray();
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
