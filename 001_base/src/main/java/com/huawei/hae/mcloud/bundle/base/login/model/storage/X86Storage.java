/*
 * Keeps the ungrouped account name and RSA-encrypted password in LoginHelper's default entries and
 * rebuilds a Login from them. The user profile uses Storage's default handling.
 */
package com.huawei.hae.mcloud.bundle.base.login.model.storage;

import com.huawei.hae.mcloud.bundle.base.login.Login;
import com.huawei.hae.mcloud.bundle.base.login.LoginHelper;
import com.huawei.hae.mcloud.bundle.base.util.EncryptUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

public class X86Storage extends Storage {

    public X86Storage() {

    }

    @Override
    public void saveLogin(Login login, String dynamicPublicKey) {
        // Only a pubKeyFlag of "0" leads to a save. With any other flag, null included, nothing is
        // stored, and putting the literal first means a null flag does not throw.
        if (("0").equals(login.getPubKeyFlag())) {
            if (StringUtils.isNotEmpty(dynamicPublicKey)) {
                String rsaPassword = EncryptUtils.encryptAndURLEncoder(dynamicPublicKey, login.getPassword());
                save(login.getUserName(), rsaPassword);
            } else {
                MLog.p("Login", "[X86Storage.put] service has error:dynamicPubKey is null");
            }
        }
    }

    /**
     * 缓存没有，从leanbus中拿
     */
    @Override
    public Login getLogin() {
        String userName = LoginHelper.getLocalAreaAccount();
        if (StringUtils.isNotEmpty(userName)) {
            String rsaPassword = LoginHelper.getLocalAreaRsaPassword();
            if (StringUtils.isNotEmpty(rsaPassword)) {
                // Both values must be non-empty, otherwise null is returned. The password handed
                // back is the encrypted text saved earlier, not the plain one.
                return new Login(userName, rsaPassword, "1", false);
            }
        }
        return null;
    }

    @Override
    public void clear() {
        // Clears all that LoginHelper keeps in the ungrouped file (user info too), not just the values
        // written by save().
        LoginHelper.clear();
    }

    //存到系统leanbus的Share Preference
    private void save(String userName, String rsaPassword) {
        LoginHelper.saveLocalAreaAccount(userName);
        LoginHelper.saveLocalAreaRsaPassword(rsaPassword);
    }
}
