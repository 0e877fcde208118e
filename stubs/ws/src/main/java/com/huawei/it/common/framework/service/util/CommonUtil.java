/*
 * Stand-in for the maker's framework class com.huawei.it.common.framework.service.util.CommonUtil.
 */
package com.huawei.it.common.framework.service.util;

import java.util.Collection;

public class CommonUtil {

	public static boolean isEmpty(Collection collection) {
		return collection == null || collection.isEmpty();
	}
}
