/*
 * Keeps a process-wide registry from tag to view, so a view can be found by its tag when forwarded
 * events arrive.
 */
package com.huawei.hae.mcloud.rt.remote;

import android.content.Context;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 在其他进程中显示、由标签寻址的View：其触摸和按键事件经主进程服务转发到这里.
 */
public class MCloudRemoteView extends FrameLayout {

    /**
     * Weak references let views be collected while they are still registered; a later view with
     * the same tag replaces the entry.
     */
    private static final Map<String, WeakReference<MCloudRemoteView>> sViews = new HashMap<String, WeakReference<MCloudRemoteView>>();

    public MCloudRemoteView(Context context, String viewTag) {
        super(context);
        setTag(viewTag);
        synchronized (sViews) {
            sViews.put(viewTag, new WeakReference<MCloudRemoteView>(this));
        }
    }

    /**
     * 标签对应的View，不存在或已回收时为null.
     */
    public static MCloudRemoteView get(String viewTag) {
        synchronized (sViews) {
            WeakReference<MCloudRemoteView> ref = sViews.get(viewTag);
            return ref != null ? ref.get() : null;
        }
    }
}
