/*
 * Bundle kind for an MML project. It reports the JSBUNDLE index and builds no action URL, so it
 * has no service address on the bus; the nested class holds the fields of a project file.
 */
package com.huawei.hae.mcloud.rt.data;

import com.huawei.hae.mcloud.rt.MCloudRunTime;

/**
 * JS bundle：MML工程（.pjt工程文件描述），不在服务总线上提供服务.
 */
public class JSBundle extends BaseBundle {

    public JSBundle(MCloudRunTime application) {
        super(application);
    }

    @Override
    public int getBundleType() {
        return BundleType.JSBUNDLE.getIndex();
    }

    @Override
    public String buildActionURL(String serviceAlias) {
        // Null for every alias: callers get no bus address for this bundle.
        return null;
    }

    /**
     * .pjt工程文件的内容.
     */
    public static class MMLProjectData {
        public String name;
        public String id;
        public String icon;
        public String startPage;
        public String versionName;
        public String versionCode;
        public boolean lockApp;
    }
}
