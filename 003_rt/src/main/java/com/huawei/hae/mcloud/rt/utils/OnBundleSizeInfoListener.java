/*
 * Callback that hands a finished BundleSizeInfo back to whoever requested it.
 */
package com.huawei.hae.mcloud.rt.utils;

import com.huawei.hae.mcloud.rt.data.BundleSizeInfo;

/**
 * bundle空间信息计算完成的回调.
 */
public interface OnBundleSizeInfoListener {
    void onBundleSizeInfoReady(BundleSizeInfo info);
}
