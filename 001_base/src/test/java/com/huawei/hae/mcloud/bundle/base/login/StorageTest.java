/*
 * Checks that StorageManager saves, reads back and clears a login and a user for the default group
 * and for group "hr". The password is stored RSA-encrypted under a freshly generated public key.
 * Clearing a group leaves other settings in the shared preferences in place.
 */
package com.huawei.hae.mcloud.bundle.base.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.hae.mcloud.bundle.base.login.model.User;
import com.huawei.hae.mcloud.bundle.base.login.model.storage.StorageManager;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private KeyPair keys;

    @Before
    public void setUp() throws Exception {
        AppUtils.init(RuntimeEnvironment.getApplication());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Generates a 1024-bit key pair for each test; only the public half goes to saveLogin, and
        // the private half lets decrypt check the stored value.
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    private String decrypt(String stored) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        // Reverses the stored form step by step: URL-decode, Base64-decode, then RSA-decrypt with
        // PKCS#1 padding.
        return new String(cipher.doFinal(Base64.getDecoder().decode(URLDecoder.decode(stored, "UTF-8"))), "UTF-8");
    }

    private static User user(String id) {
        User user = new User();
        user.setUserId(id);
        return user;
    }

    /** Save a user and a login, read them back, clear them; per group file too. */
    @Test
    public void saveReadClear() throws Exception {
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        AppUtils.setHostUrl(null, "http://host/mcloud/mag");
        for (String group : new String[]{null, "hr"}) {
            StorageManager manager = StorageManager.getInstance();
            manager.setLogin(new Login("alice", "secret", "0", true).setGroup(group));
            manager.setUser(user("u-" + group), group);
            manager.saveUser();
            manager.saveLogin(publicKey);

            // Clearing an unrelated group must leave this group's data in place.
            manager.clear("other");
            Login login = manager.getLogin(group);
            assertEquals("alice", login.getUserName());
            // Once saveLogin has been given a key, the flag reads "1" and the stored password is
            // not the plain text but decrypts to it.
            assertEquals("1", login.getPubKeyFlag());
            assertEquals("secret", decrypt(login.getPassword()));
            assertEquals("u-" + group, manager.getUser(group).getUserId());

            manager.clear(group);
            // After clear, both reads return null rather than empty objects.
            assertNull(manager.getLogin(group));
            assertNull(manager.getUser(group));
        }
        // the library's settings in the same file stay
        assertEquals("http://host/mcloud/mag", SPUtils.get("hostUrl", ""));
        // a group keeps its own file: "hr" lands in "hrLarkBundle", the default in "LarkBundle"
        StorageManager.getInstance().setLogin(new Login("bob", "pw", "0", true).setGroup("hr"));
        StorageManager.getInstance().saveLogin(publicKey);
        assertEquals("bob", LoginHelper.getLocalAreaAccount("hrLarkBundle"));
        // The default group was cleared in the loop, so its account reads as empty.
        assertEquals("", LoginHelper.getLocalAreaAccount());
    }
}
