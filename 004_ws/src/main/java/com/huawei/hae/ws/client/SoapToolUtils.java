/*
 * Static helpers for the SOAP client: local address lookup, UTC timestamps, nonces and message
 * IDs, and URL trimming. It also converts an AxisFault into a WSException_Exception by calling
 * setters on the FaultBean reflectively, one per child element of the fault detail.
 * transformWSException2String reverses that step with reflective getters and formats the fault
 * fields as text.
 */
package com.huawei.hae.ws.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.axis.AxisFault;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.Base64;

public class SoapToolUtils {

	private static final Logger logger = Logger.getLogger(SoapToolUtils.class);

	/**
	 * 获取本机ip
	 */
	public static final String getLocalIP() {
		try {
			InetAddress inetAddress = InetAddress.getLocalHost();
			return inetAddress.getHostAddress();
		} catch (UnknownHostException e) {
			logger.error(e.getMessage(), e);
		}
		return "0.0.0.0";
	}

	/**
	 * 获取创建时间 woking utc,当前时间转为utc时间
	 */
	public static final String getCreated() {
		// Subtracting the zone and DST offsets shifts the instant so that formatting in the
		// default zone prints the UTC clock; at UTC+8 with no DST, local 10:00 prints as
		// "02:00:00.000Z".
		Calendar cal = Calendar.getInstance();
		// 当前时区偏移量
		int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
		// 当前夏令时偏移量
		int dstOffset = cal.get(Calendar.DST_OFFSET);
		// 从本地时间里扣除
		cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
		Date date = cal.getTime();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss.SSS");
		return sdf1.format(date) + "T" + sdf2.format(date) + "Z";
	}

	/**
	 * base64 编码
	 * @param bytes
	 * @return
	 */
	public static final String base64Encode(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		return Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * 获取随机数
	 */
	public static final String getNonce() {
		Thread t = Thread.currentThread();
		// Joins nanoTime, thread id, thread hash code and local IP, then Base64-encodes their
		// default-charset bytes.
		StringBuilder nonce = new StringBuilder(256);
		nonce.append(System.nanoTime());
		nonce.append(t.getId());
		nonce.append(t.hashCode());
		nonce.append(getLocalIP());
		return base64Encode(nonce.toString().getBytes());
	}

	/**
	 * 获取messageID
	 * @return
	 */
	public static final String getMessageID() {
		StringBuilder messageId = new StringBuilder(100);
		messageId.append(getLocalIP());
		messageId.append(System.nanoTime());
		// The returned ID is "urn:uuid:" + thread name + nanoTime, e.g. thread "main" gives
		// "urn:uuid:main" followed by digits.
		return new StringBuilder("urn:uuid:").append(
				Thread.currentThread().getName())
				.append(System.nanoTime()).toString();
	}

	/**
	 * 删除尾部指定字符, 用于去除url尾部分割符
	 * @param str
	 * @param expr
	 * @return
	 */
	public static final String trimEnd(String str, String expr) {
		// Trims whitespace, then removes at most one trailing occurrence: trimEnd(" /a/b// ", "/")
		// gives "/a/b/". A null str throws NullPointerException.
		str = str.trim();
		int idx = str.lastIndexOf(expr);
		if (idx != -1 && (idx + expr.length()) == str.length()) {
			str = str.substring(0, idx);
		}
		return str;
	}

	/**
	 * AxisFault转换为WSException_Exception异常
	 * @param axisFault
	 * @return
	 */
	public static final WSException_Exception axisFault2WSException_Exception(
			AxisFault axisFault) {
		// Returns null unless some fault detail has a first child that itself has children; the
		// exception and faultmsg are set only for the first such detail.
		WSException ex = new WSException();
		FaultBean faultBean = new FaultBean();
		ex.setFaultBean(faultBean);
		String message = axisFault.getMessage();
		WSException_Exception exception = null;
		boolean exceptionCreated = false;
		// Each child of the first node in a detail maps to a setter, e.g. "faultcode" gives
		// setFaultcode(text). Later qualifying details write into the same FaultBean, and a
		// missing setter is logged and skipped.
		for (Element faultDetail : axisFault.getFaultDetails()) {
			NodeList nodeList = faultDetail.getChildNodes();
			if (nodeList.getLength() > 0) {
				Node faultBeanNode = nodeList.item(0);
				if (faultBeanNode != null) {
					NodeList faultBeanChildren = faultBeanNode.getChildNodes();
					int len = faultBeanChildren.getLength();
					if (faultBeanChildren != null && len > 0) {
						if (!exceptionCreated) {
							exception = new WSException_Exception(message, ex,
									axisFault);
							faultBean.setFaultmsg(message);
						}
						exceptionCreated = true;
						for (int j = 0; j < len; j++) {
							try {
								Node node = faultBeanChildren.item(j);
								if (node != null) {
									String setMethodName = "set"
											+ node.getNodeName()
													.substring(0, 1)
													.toUpperCase(Locale.CHINA)
											+ node.getNodeName().substring(1);
									invokeMethod(faultBean, setMethodName,
											node.getTextContent());
								}
								
							} catch (Throwable te) {
								logger.warn(te.getMessage(), te);
							}
						}
					}
				}
			}
		}
		return exception;
	}

	/**
	 * 转换WSException_Exception为String
	 * @param exception
	 * @return
	 */
	public static final String transformWSException2String(
			WSException_Exception exception) {
		// If there is no fault info or fault bean, only the message is returned. Any reflection
		// failure, or a null exception, is logged and returns the text built so far, possibly
		// empty.
		StringBuilder sb = new StringBuilder();
		try {
			String message = exception.getMessage();
			Object wsException = invokeGetMethod(exception,
					"getFaultInfo");
			if (wsException == null) {
				return message;
			}
			Object faultBean = invokeGetMethod(wsException, "getFaultBean");
			if (faultBean == null) {
				return message;
			}
			String traceid = (String) invokeGetMethod(faultBean, "getTraceid");
			String exceptionString = (String) invokeGetMethod(faultBean, "getExceptionstring");
			String faultActor = (String) invokeGetMethod(faultBean, "getFaultactor");
			String faultCode = (String) invokeGetMethod(faultBean, "getFaultcode");
			String faultMessage = (String) invokeGetMethod(faultBean, "getFaultmsg");
			String faultArgs = (String) invokeGetMethod(faultBean, "getFaultargs");
			String faultType = (String) invokeGetMethod(faultBean, "getFaulttype");

			// Each field goes on its own CRLF-led line; a missing value prints as "null".
			sb.append("\r\n traceid=" + traceid);
			sb.append("\r\n exceptionString=" + exceptionString);
			sb.append("\r\n faultActor=" + faultActor);
			sb.append("\r\n faultCode=" + faultCode);
			sb.append("\r\n faultMessage=" + faultMessage);
			sb.append("\r\n faultArgs=" + faultArgs);
			sb.append("\r\n faultType=" + faultType);
		} catch (Exception e) {
			logger.error("transformWSException_Exception2String fail!", e);
		}
		return sb.toString();
	}
	
	private static final Object invokeMethod(Object obj, String methodName,
			Object value) throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		if (obj == null) {
			return null;
		}
		// Finds a public method whose single parameter type exactly matches value's runtime class,
		// so only String-typed setters match text content. A null value throws
		// NullPointerException.
		Method m = obj.getClass().getMethod(methodName, value.getClass());
		return m.invoke(obj, value);
	}

	private static final Object invokeGetMethod(Object obj, String methodName)
			throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		if (obj == null) {
			return null;
		}
		// Needs a public no-argument method; a null obj gives null, which callers treat as a
		// missing part.
		Method m = obj.getClass().getMethod(methodName);
		return m.invoke(obj);
	}

}
