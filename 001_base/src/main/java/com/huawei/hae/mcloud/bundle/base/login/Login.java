/*
 * Sends an account and password as a form POST to the login URL for the optional group, then
 * reports through a LoginCallback. A reply whose errorCode is not 0 becomes a failure. Otherwise
 * the login and user are put into the StorageManager singleton and saved before onSuccess, and the
 * credentials are saved only when needSave is set. Callbacks run on the thread OkHttp uses for
 * asynchronous responses, not the caller's.
 */
package com.huawei.hae.mcloud.bundle.base.login;

import com.huawei.hae.mcloud.bundle.base.login.model.User;
import com.huawei.hae.mcloud.bundle.base.login.model.storage.StorageManager;
import com.huawei.hae.mcloud.bundle.base.network.Network;
import com.huawei.hae.mcloud.bundle.base.network.callback.BeanCallback;
import com.huawei.hae.mcloud.bundle.base.util.EncryptUtils;
import com.huawei.hae.mcloud.bundle.base.util.SPUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.base.util.UrlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录：向登录地址提交账号和密码，成功后缓存并保存用户信息
 * pubKeyFlag为"0"时password是明文，用默认公钥加密后提交；为"1"时password已是保存的RSA密文，原样提交
 *
 */
public class Login {

    private final String userName;
    private final String password;
    private final String pubKeyFlag;
    /** 登录成功后是否保存账号和密码(从存储中取出的登录为false) */
    private final boolean needSave;
    /**
     * Optional. When set, it is sent as a "group" header, selects the login URL and is stored with
     * the user.
     */
    private String group;

    public Login(String userName, String password, String pubKeyFlag, boolean needSave) {
        this.userName = userName;
        this.password = password;
        this.pubKeyFlag = pubKeyFlag;
        this.needSave = needSave;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getPubKeyFlag() {
        return pubKeyFlag;
    }

    public String getGroup() {
        return group;
    }

    /**
     * Returns this so the group can be set in the same expression as the login call, e.g. new
     * Login(u, p, "0", true).setGroup(g).login(cb).
     */
    public Login setGroup(String group) {
        this.group = group;
        return this;
    }

    /**
     * 异步登录；服务端返回的errorCode非0时作为失败回调，并记入"loginCode"
     */
    public void login(final LoginCallback callback) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("needCookie", "false");
        if (StringUtils.isNotEmpty(group)) {
            headers.put("group", group);
        }
        Map<String, String> body = new HashMap<String, String>();
        body.put("uid", userName);
        // Any flag other than "0", including null, sends the password unchanged.
        body.put("password", "0".equals(pubKeyFlag)
                ? EncryptUtils.encryptAndURLEncoder(EncryptUtils.getDefPubKey(), password) : password);
        Network.post(UrlUtils.loginUrl(group), headers, body, new BeanCallback<User>(User.class) {
            @Override
            public void onSuccess(Map<String, String> headers, User user) {
                // Recorded before the check, so the last server result is kept on success (0) and
                // on failure alike.
                SPUtils.put("loginCode", user.getErrorCode());
                if (user.getErrorCode() != 0) {
                    callback.onFailure(user.getErrorCode(), user.getErrorMessage());
                    return;
                }
                StorageManager storageManager = StorageManager.getInstance();
                // setLogin and setUser run before the save calls, which receive no user or login
                // argument of their own.
                storageManager.setLogin(Login.this);
                storageManager.setUser(user, group);
                storageManager.saveUser();
                if (needSave) {
                    // The key passed is the one the server returned in this reply.
                    storageManager.saveLogin(user.getDynamicPublicRsaKey());
                }
                callback.onSuccess(user);
            }

            @Override
            public void onFailure(int code, String message) {
                // Transport errors and non-2xx statuses arrive here with their code and message. A
                // body that fails to parse arrives as -1.
                callback.onFailure(code, message);
            }
        });
    }
}
