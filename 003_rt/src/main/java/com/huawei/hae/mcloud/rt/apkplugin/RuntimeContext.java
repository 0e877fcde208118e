/*
 * Holds a container application and an APK path, copied by reflection from the same-named fields
 * of the object passed to copyFrom.
 */
package com.huawei.hae.mcloud.rt.apkplugin;

import android.app.Application;

import com.huawei.hae.mcloud.rt.utils.ReflectUtils;

@Deprecated
public class RuntimeContext {
	public Application mContainerApplication;

	public String mApkPath;

	public void copyFrom(Object pluginContext) {
		mContainerApplication = (Application) ReflectUtils.getValue(
				pluginContext, "mContainerApplication");
		mApkPath = (String) ReflectUtils
				.getValue(pluginContext, "mApkPath");
	}
}
