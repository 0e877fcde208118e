/*
 * Wraps an existing Handler.Callback. When a message carries an
 * ActivityThread$ActivityClientRecord for the container activity class, it sets that activity's
 * screenOrientation to 0 and then passes the message on to the wrapped callback.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;

import com.huawei.hae.mcloud.rt.utils.ReflectUtils;

/**
 * Handler回调类
 */
public class PluginCallback implements Handler.Callback {
	private final Handler.Callback mCallback;
	
	public PluginCallback(Handler.Callback callback) {
		mCallback = callback;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// 固定容器Activity的屏幕方向
		try {
			Class<?> activityClientRecordClass = Class.forName("android.app.ActivityThread$ActivityClientRecord");
			// The class is compared by name, so only launch records of this hidden framework type
			// are inspected.
			if(msg != null && msg.obj != null && msg.obj.getClass().getName().equals(activityClientRecordClass.getName())){
				ActivityInfo activityInfo = (ActivityInfo) ReflectUtils.getValue(msg.obj, "activityInfo");
				if(activityInfo != null){
					// 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, and it is applied before the
					// wrapped callback processes the record.
					if(activityInfo.name.contains("com.huawei.hae.mcloud.rt.service.BundleContainers$ActivityContainer"))
						activityInfo.screenOrientation = 0;
				}
			}
		} catch (Exception e) {
		}
		// Any reflection failure above is swallowed, so the message still reaches the wrapped
		// callback. Returning false when none exists lets the Handler process the message
		// normally.
		if (mCallback != null)
			return mCallback.handleMessage(msg);
		else
			return false;
	}
	
	
}
