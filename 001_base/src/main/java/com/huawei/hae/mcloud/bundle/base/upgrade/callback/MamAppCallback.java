package com.huawei.hae.mcloud.bundle.base.upgrade.callback;

import com.huawei.hae.mcloud.bundle.base.common.Callback;
import com.huawei.hae.mcloud.bundle.base.upgrade.bean.MamAppVersion;

/**
 * Mam应用版本检查回调
 *
 */
public interface MamAppCallback extends Callback<MamAppVersion> {
}
