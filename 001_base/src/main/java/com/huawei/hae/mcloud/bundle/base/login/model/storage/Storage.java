/*
 * Base type for login storage backends: subclasses decide how saved credentials are written, read
 * back and cleared. By default the user profile is kept as Gson JSON in LoginHelper's ungrouped
 * user-info entry.
 */
package com.huawei.hae.mcloud.bundle.base.login.model.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.huawei.hae.mcloud.bundle.base.login.Login;
import com.huawei.hae.mcloud.bundle.base.login.LoginHelper;
import com.huawei.hae.mcloud.bundle.base.login.model.User;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;

public abstract class Storage {
    /**
     * 二级环境登录成功之后保存
     *
     * @param login
     */
    public abstract void saveLogin(Login login, String dynamicPublicKey);

    public abstract Login getLogin();

    /**
     * 跟List的区别，这里删除了，无论是否缓存都要删除
     */
    public abstract void clear();

    public User getUser() {
        User user = null;
        String userString = LoginHelper.getUserInfo();
        if (StringUtils.isNotEmpty(userString)) {
            // Returns null when nothing is stored, so callers must handle a missing user.
            user = new Gson().fromJson(userString, User.class);
        }
        return user;
    }

    public void saveUser(User user) {
        Gson gson = new GsonBuilder().create();
        String userString = gson.toJson(user);
        LoginHelper.saveUserInfo(userString);
    }
}
