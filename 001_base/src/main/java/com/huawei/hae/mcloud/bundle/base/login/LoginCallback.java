package com.huawei.hae.mcloud.bundle.base.login;

import com.huawei.hae.mcloud.bundle.base.common.Callback;
import com.huawei.hae.mcloud.bundle.base.login.model.User;

/**
 * 登录回调
 *
 */
public interface LoginCallback extends Callback<User> {
}
