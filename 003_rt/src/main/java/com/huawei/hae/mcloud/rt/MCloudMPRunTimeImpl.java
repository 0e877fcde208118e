/*
 * Only passes the host Application to MCloudRunTimeImpl; onCreate and all getters are inherited
 * unchanged.
 */
package com.huawei.hae.mcloud.rt;

import android.app.Application;

/**
 * MJet宿主（{@link com.huawei.hae.mcloud.rt.businesscradle.mjet.CradleMPApplication}）使用的运行时，
 * 由{@link com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils#initMPRuntime}创建，初始化过程与{@link MCloudRunTimeImpl}相同.
 */
public class MCloudMPRunTimeImpl extends MCloudRunTimeImpl {

    public MCloudMPRunTimeImpl(Application application) {
        super(application);
    }
}
