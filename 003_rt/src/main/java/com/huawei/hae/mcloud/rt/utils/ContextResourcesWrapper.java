/*
 * A ContextWrapper that substitutes the given Resources and their AssetManager, while every other
 * call reaches the base Context.
 */
package com.huawei.hae.mcloud.rt.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * 使用指定Resources（如插件的资源）的Context，其余操作交给base context.
 */
public class ContextResourcesWrapper extends ContextWrapper {

    private final Resources mResources;

    public ContextResourcesWrapper(Context base, Resources resources) {
        super(base);
        mResources = resources;
    }

    @Override
    public Resources getResources() {
        return mResources;
    }

    @Override
    public AssetManager getAssets() {
        // Assets come from the same Resources so the two stay consistent; a null Resources makes
        // this throw.
        return mResources.getAssets();
    }
}
