/*
 * Immutable holder for a bundle's three space figures in bytes. The cache, data and code sizes are
 * set once in the constructor and only read back through the getters.
 */
package com.huawei.hae.mcloud.rt.data;

/**
 * bundle占用的空间（字节）.
 */
public class BundleSizeInfo {

    private final long mCacheSize;

    private final long mDataSize;

    private final long mCodeSize;

    public BundleSizeInfo(long cacheSize, long dataSize, long codeSize) {
        mCacheSize = cacheSize;
        mDataSize = dataSize;
        mCodeSize = codeSize;
    }

    public long getCacheSize() {
        return mCacheSize;
    }

    public long getDataSize() {
        return mDataSize;
    }

    public long getCodeSize() {
        return mCodeSize;
    }
}
