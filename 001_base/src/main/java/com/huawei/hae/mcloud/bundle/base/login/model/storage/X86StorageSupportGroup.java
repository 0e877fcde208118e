/*
 * Stores a group's account, encrypted password and user JSON in a LoginHelper file named after the
 * group, so groups do not overwrite one another or the ungrouped data. It repeats X86Storage's
 * logic with the file name added to each LoginHelper call.
 */
package com.huawei.hae.mcloud.bundle.base.login.model.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.huawei.hae.mcloud.bundle.base.login.Login;
import com.huawei.hae.mcloud.bundle.base.login.LoginHelper;
import com.huawei.hae.mcloud.bundle.base.login.model.User;
import com.huawei.hae.mcloud.bundle.base.util.EncryptUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

public class X86StorageSupportGroup extends X86Storage {

    private String fileName;

    private static final String DEFAULT_FILENAME = "LarkBundle";

    public X86StorageSupportGroup(String group) {
        // The factory only builds this with a non-empty group, e.g. group "hr" gives file
        // "hrLarkBundle". An empty group would use plain "LarkBundle".
        if (StringUtils.isEmpty(group)) {
            fileName = DEFAULT_FILENAME;
        } else {
            fileName = group + DEFAULT_FILENAME;
        }
    }

    @Override
    public Login getLogin() {
        String userName = LoginHelper.getLocalAreaAccount(fileName);
        if (StringUtils.isNotEmpty(userName)) {
            String rsaPassword = LoginHelper.getLocalAreaRsaPassword(fileName);
            if (StringUtils.isNotEmpty(rsaPassword)) {
                return new Login(userName, rsaPassword, "1", false);
            }
        }
        return null;
    }

    @Override
    public void saveLogin(Login login, String dynamicPublicKey) {
        // Overridden because X86Storage's save is private, so the inherited saveLogin would write
        // to the ungrouped entries instead of this group's file.
        if (("0").equals(login.getPubKeyFlag())) {
            if (StringUtils.isNotEmpty(dynamicPublicKey)) {
                String rsaPassword = EncryptUtils.encryptAndURLEncoder(dynamicPublicKey, login.getPassword());
                save(login.getUserName(), rsaPassword);
            } else {
                MLog.p("Login", "[X86Storage.put] service has error:dynamicPubKey is null");
            }
        }
    }

    @Override
    public void clear() {
        // Clears the group file rather than the ungrouped one that X86Storage clears.
        LoginHelper.clear(fileName);
    }

    private void save(String userName, String rsaPassword) {
        LoginHelper.saveLocalAreaAccount(userName, fileName);
        LoginHelper.saveLocalAreaRsaPassword(rsaPassword, fileName);
    }

    @Override
    public User getUser() {
        User user = null;
        // Reads the group file, whereas Storage's version would read the ungrouped user info.
        String userString = LoginHelper.getUserInfo(fileName);
        if (StringUtils.isNotEmpty(userString)) {
            user = new Gson().fromJson(userString, User.class);
        }
        return user;
    }

    @Override
    public void saveUser(User user) {
        Gson gson = new GsonBuilder().create();
        String userString = gson.toJson(user);
        LoginHelper.saveUserInfo(userString, fileName);
    }
}
