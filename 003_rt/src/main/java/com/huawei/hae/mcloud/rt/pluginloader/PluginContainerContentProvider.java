/*
 * Placeholder provider declared by the host that forwards every call to a plugin provider once
 * attachTargetProvider sets one. attachInfo registers this container in
 * ApkPluginManager.mValidProviderContainers and maps each of its authorities to it in
 * mContentProviderMap, where the plugin loader can find it. Until a target is attached, the
 * methods returning objects give null and the counting methods give 0.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * ContentProvider容器：宿主Manifest中以插件Provider的authority声明，
 * 插件加载后(PluginUtils.installProvider)指向插件的ContentProvider，所有调用转交给它。
 */
public class PluginContainerContentProvider extends ContentProvider {

    private ContentProvider mTargetProvider;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        if (info == null || info.authority == null) {
            return;
        }
        // Both shared collections are updated while holding the mValidProviderContainers lock.
        // Example: an authority string "a;b" adds two map entries, both pointing to this
        // container.
        synchronized (ApkPluginManager.mValidProviderContainers) {
            ApkPluginManager.mValidProviderContainers.add(this);
            for (String authority : info.authority.split(";")) {
                ApkPluginManager.mContentProviderMap.put(authority, this);
            }
        }
    }

    /**
     * 指向插件的ContentProvider，插件中没有同authority的Provider时为null
     */
    public void attachTargetProvider(ContentProvider provider) {
        mTargetProvider = provider;
    }

    @Override
    public boolean onCreate() {
        // Returns true so the system treats the container as started even with no plugin provider
        // attached.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mTargetProvider != null ? mTargetProvider.query(uri, projection, selection, selectionArgs, sortOrder) : null;
    }

    @Override
    public String getType(Uri uri) {
        return mTargetProvider != null ? mTargetProvider.getType(uri) : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return mTargetProvider != null ? mTargetProvider.insert(uri, values) : null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return mTargetProvider != null ? mTargetProvider.bulkInsert(uri, values) : 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mTargetProvider != null ? mTargetProvider.delete(uri, selection, selectionArgs) : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mTargetProvider != null ? mTargetProvider.update(uri, values, selection, selectionArgs) : 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return mTargetProvider != null ? mTargetProvider.call(method, arg, extras) : null;
    }
}
