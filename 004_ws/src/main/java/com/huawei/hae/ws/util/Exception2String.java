/*
 * Turns throwables into text, either as a full stack trace or one cut to a set length. It also
 * reads fault details from a web service exception object by reflection.
 * transformWSException2String and transformWSException2Map each follow getFaultInfo, then
 * getFaultBean, then seven String getters on the bean, all through invokeGetMethod.
 * transformWSException2Json serialises the Map variant's result. Reflection failures surface as
 * ApplicationException, which the three transform methods log and absorb instead of rethrowing.
 */
package com.huawei.hae.ws.util;

import com.huawei.it.common.exception.ApplicationException;
import com.huawei.it.common.framework.json.JSONUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <p><strong>Title:</strong>Exception转化为String </p>
 * <p><strong>Description:</strong>Exception转化为String</p>
 *
 */
public abstract class Exception2String {

	private static final Logger LOGGER = Logger.getLogger(Exception2String.class);

	/**
	 * 
	 * Transform the exception into a String describing it
	 * 
	 * @param t
	 * @return
	 */
	public static String transformException(Throwable t) {
		// transform the exception into a String describing it
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// printStackTrace writes the throwable, its frames and its cause chain into the in-memory
		// writer, so t must not be null.
		t.printStackTrace(pw);
		return sw.toString();
	}

	/**
	 * 
	 * 功能描述：将异常转化为字符 只返回长度为length的前面的异常信息
	 *
	 * 参数说明  :
	 * @param t
	 * @param length
	 * @return
	 * 返回类型： String
	 */
	public static String transformException4Limit(Throwable t, int length) {
		// transform the exception into a String describing it
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		String result = sw.toString();
		// Keeps only the first length characters. For example, a 500-character trace with length
		// 200 returns characters 0 to 199. A negative length reaches substring and throws, so
		// callers must pass zero or more.
		if (result.length() > length) {
			result = result.substring(0, length);
		}

		return result;
	}

	/**
	 * 将WSException的FaultInfo的内容转换为String
	 * @param o WSException的对象
	 * @return 返回转换后的string
	 */
	public static String transformWSException2String(Object o) {
		StringBuilder sb = new StringBuilder();
		try {

			// A null o or a null fault info makes invokeGetMethod return null, so both cases end
			// at the empty-string return below.
			Object saasWebServiceFault = invokeGetMethod(o, "getFaultInfo");
			Object faultBean = invokeGetMethod(saasWebServiceFault, "getFaultBean");
			if (faultBean == null) {
				return "";
			}
			// Each cast expects the getter to return a String or null. Any other type raises
			// ClassCastException, which the catch below does not cover.
			String traceid = (String) invokeGetMethod(faultBean, "getTraceid");
			String exceptionstring = (String) invokeGetMethod(faultBean, "getExceptionstring");
			String faultactor = (String) invokeGetMethod(faultBean, "getFaultactor");
			String faultcode = (String) invokeGetMethod(faultBean, "getFaultcode");
			String faultmsg = (String) invokeGetMethod(faultBean, "getFaultmsg");
			String faultargs = (String) invokeGetMethod(faultBean, "getFaultargs");
			String faulttype = (String) invokeGetMethod(faultBean, "getFaulttype");

			// Each field goes on its own CRLF-prefixed line, and a null field appears as the text
			// "null".
			sb.append(new StringBuilder("\r\n traceid=").append(traceid).toString());
			sb.append(new StringBuilder("\r\n exceptionstring=").append(exceptionstring).toString());
			sb.append(new StringBuilder("\r\n faultactor=").append(faultactor).toString());
			sb.append(new StringBuilder("\r\n faultcode=").append(faultcode).toString());
			sb.append(new StringBuilder("\r\n faultmsg=").append(faultmsg).toString());
			sb.append(new StringBuilder("\r\n faultargs=").append(faultargs).toString());
			sb.append(new StringBuilder("\r\n faulttype=").append(faulttype).toString());
		} catch (ApplicationException e) {
			LOGGER.error("transformWSException_Exception2String fail!", e);
		}
		return sb.toString();
	}
	
	/**
	 * 将WSException的FaultInfo的内容转换为Json
	 * @param o WSException的对象
	 * @return 返回转换后的json字符串
	 */
	public static String transformWSException2Json(Object o){
		Map map = transformWSException2Map(o);
		String result = "";
		try {
			result = JSONUtils.mapToJson(map);
		} catch (ApplicationException e) {
			LOGGER.error(e.getMessage(), e);
			// If serialisation fails, the method falls back to the empty JSON object literal.
			result = "{}";
		}
		return result;
	}
	
	/**
	 * 将WSException的FaultInfo的内容转换为Map
	 * @param o WSException的对象
	 * @return 返回转换后的Map
	 */
	public static Map transformWSException2Map(Object o) {
		Map map = new HashMap();
		try {

			Object saasWebServiceFault = invokeGetMethod(o, "getFaultInfo");
			Object faultBean = invokeGetMethod(saasWebServiceFault, "getFaultBean");
			if (faultBean == null) {
				// A missing fault bean gives a new empty map, matching the empty string of the
				// text variant.
				return new HashMap();
			}
			String traceid = (String) invokeGetMethod(faultBean, "getTraceid");
			String exceptionstring = (String) invokeGetMethod(faultBean, "getExceptionstring");
			String faultactor = (String) invokeGetMethod(faultBean, "getFaultactor");
			String faultcode = (String) invokeGetMethod(faultBean, "getFaultcode");
			String faultmsg = (String) invokeGetMethod(faultBean, "getFaultmsg");
			String faultargs = (String) invokeGetMethod(faultBean, "getFaultargs");
			String faulttype = (String) invokeGetMethod(faultBean, "getFaulttype");

			// HashMap accepts null values, so every key is present even when its getter returned
			// null.
			map.put("traceid", traceid);
			map.put("exceptionstring", exceptionstring);
			map.put("faultactor", faultactor);
			map.put("faultcode", faultcode);
			map.put("faultmsg", faultmsg);
			map.put("faultargs", faultargs);
			map.put("faulttype", faulttype);
		} catch (ApplicationException e) {
			// All puts happen after the getters, so a failure returns the still-empty map.
			LOGGER.error("transformWSException2Map fail!", e);
		}
		return map;
	}

	/**
	 * getMethod finds only public no-argument methods, including inherited ones. A null target
	 * returns null so that chained lookups stop quietly. An exception thrown inside the getter
	 * arrives as InvocationTargetException and is wrapped like every other reflection failure.
	 */
	public static Object invokeGetMethod(Object o, String method) throws ApplicationException {
		try {
			if (o == null) {
				return null;
			}
			Method m = o.getClass().getMethod(method);
			return m.invoke(o);
		} catch (SecurityException e) {
			throw new ApplicationException(e);
		} catch (NoSuchMethodException e) {
			throw new ApplicationException(e);
		} catch (IllegalArgumentException e) {
			throw new ApplicationException(e);
		} catch (IllegalAccessException e) {
			throw new ApplicationException(e);
		} catch (InvocationTargetException e) {
			throw new ApplicationException(e);
		}
	}
}
