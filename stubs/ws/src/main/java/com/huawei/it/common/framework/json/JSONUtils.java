/*
 * Stand-in for the maker's framework class com.huawei.it.common.framework.json.JSONUtils: JSON
 * to and from maps and objects, done by Gson. Whole numbers read back as Long, as the callers
 * expect.
 */
package com.huawei.it.common.framework.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.huawei.it.common.exception.ApplicationException;

import java.util.Map;

public class JSONUtils {

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	public static String mapToJson(Map map) throws ApplicationException {
		return object2Json(map);
	}

	public static String object2Json(Object obj) throws ApplicationException {
		try {
			return GSON.toJson(obj);
		} catch (RuntimeException e) {
			throw new ApplicationException(e);
		}
	}

	public static Map json2Map(String json) throws ApplicationException {
		return (Map) json2Object(json, Map.class);
	}

	public static Object json2Object(String json, Class clazz) throws ApplicationException {
		try {
			return GSON.fromJson(json, clazz);
		} catch (JsonParseException e) {
			throw new ApplicationException(e);
		}
	}

	/** True for text that looks like a JSON object, array or null. */
	public static boolean mayBeJSON(String string) {
		return string != null && ("null".equals(string)
				|| (string.startsWith("[") && string.endsWith("]"))
				|| (string.startsWith("{") && string.endsWith("}")));
	}
}
