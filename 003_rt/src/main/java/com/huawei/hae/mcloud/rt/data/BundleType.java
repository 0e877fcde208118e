/*
 * Lists the four bundle kinds with fixed indexes 0 to 3. Bundle classes return these indexes from
 * getBundleType, and a manifest value given as a name can be mapped back to its index.
 */
package com.huawei.hae.mcloud.rt.data;

/**
 * bundle类型，对应bundle清单meta-data "com.huawei.hae.mcloud.BUNDLE_TYPE" 的值（序号或名称）.
 */
public enum BundleType {
    /** 外链bundle：独立安装的应用 */
    EXTERNAL(0),
    /** 内链bundle：在运行时中加载的插件apk */
    INTERNAL(1),
    /** 库bundle：只提供服务的jar/apk */
    LIB(2),
    /** JS bundle：MML工程 */
    JSBUNDLE(3);

    private final int mIndex;

    BundleType(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * 名称不区分大小写；未知名称返回-1.
     */
    public static int getIndexByName(String name) {
        // Scans every constant in turn. A null name matches nothing, because equalsIgnoreCase
        // returns false for null, so it falls through to -1.
        for (BundleType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type.mIndex;
            }
        }
        return -1;
    }
}
