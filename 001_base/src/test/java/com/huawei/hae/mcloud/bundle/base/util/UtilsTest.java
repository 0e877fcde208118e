/*
 * Unit tests for the base utilities, each run after AppUtils.init. They cover typed SPUtils values
 * in the default file and a named file, host URLs stored through MemoryCache and read by UrlUtils,
 * the ANDROID_ID fallback for the device id, RSA failure giving an empty string, and the map,
 * string and reflection helpers.
 */
package com.huawei.hae.mcloud.bundle.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Before
    public void setUp() {
        AppUtils.init(RuntimeEnvironment.getApplication());
    }

    /** The typed SharedPreference store the login code, cookies and check codes rest on. */
    @Test
    public void spUtilsKeepsTypesPerFile() {
        // The two-argument put writes to the default file. Calls with "f" write to a separate
        // file.
        SPUtils.put("loginCode", 1103);
        SPUtils.put("f", "ratio", 0.5d);
        SPUtils.put("f", "size", 5L);
        assertEquals(1103, SPUtils.get("loginCode", 0));
        // A double was put and the default is a double, yet a Float 0.5 is expected back.
        assertEquals(0.5f, SPUtils.get("f", "ratio", 0d));
        assertEquals(5L, SPUtils.get("f", "size", 0L));
        // A default of an unsupported type is expected to give null.
        assertNull(SPUtils.get("f", "size", new Object()));
        // remove takes the key first and the file second, the reverse of put and get.
        SPUtils.remove("size", "f");
        assertEquals(0L, SPUtils.get("f", "size", 0L));
        SPUtils.clear("f");
        // Clearing "f" leaves the default file untouched.
        assertEquals(1103, SPUtils.get("loginCode", 0));
        SPUtils.clear();
        assertEquals(0, SPUtils.get("loginCode", 0));
    }

    /** Settings go through MemoryCache; RSA encryption failing gives "" rather than throwing. */
    @Test
    public void settingsAndEncryption() {
        // The value is expected under the key "hostUrl_" plus the name, here hostUrl_hr.
        AppUtils.setHostUrl("hr", "http://127.0.0.1:1/mcloud/mag");
        // A null key or a null value must not throw. Reading a key stored with null gives null.
        MemoryCache.put(null, "x");
        MemoryCache.put("k", null);
        assertNull(MemoryCache.get("k"));
        assertEquals("http://127.0.0.1:1/mcloud/mag", MemoryCache.get("hostUrl_hr"));
        // Expected with https and LoginAutoReg appended, although the host was stored with http.
        assertEquals("https://127.0.0.1:1/mcloud/mag/LoginAutoReg", UrlUtils.loginUrl("hr"));
        // The umag path also counts as a login URL.
        assertTrue(UrlUtils.isLogin("http://h/mcloud/umag/LoginAutoReg"));
        assertFalse(UrlUtils.isLogout(null));

        // without the phone-state permission the device id falls back to ANDROID_ID
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", new DeviceUtils().getDeviceId());

        assertEquals("", EncryptUtils.encryptAndURLEncoder("not a key", "secret"));
        assertTrue(EncryptUtils.encryptAndURLEncoder(EncryptUtils.getDefPubKey(), "secret").length() > 100);
    }

    /** Map and string rules the request builder and the download read headers with. */
    @Test
    public void mapAndStringRules() {
        Map<String, String> headers = new HashMap<>();
        headers.put("content-range", "bytes 0-9/10");
        headers.put("n", "x");
        assertEquals("bytes 0-9/10", MapUtils.getValueIgnoreCase(headers, "Content-Range"));
        // "x" is not a number, so the default 3 comes back.
        assertEquals(3, MapUtils.getInt(headers, "n", 3));
        // The entry is removed even when its value does not parse.
        assertEquals(3, MapUtils.removeInt(headers, "n", 3));
        assertFalse(headers.containsKey("n"));
        assertTrue(MapUtils.isEmpty(null));

        // Expected true although only the second argument is blank.
        assertTrue(StringUtils.isEmpty("a", " "));
        // The value is trimmed before it is compared with 0.
        assertTrue(StringUtils.isEmptyOrZero(" 0 "));
        assertTrue(StringUtils.isNotEmptyNorZero("10"));
        try {
            StringUtils.illegalArgument("bad %s", "x");
            // Reached only if no exception was thrown.
            throw new AssertionError();
        } catch (IllegalArgumentException e) {
            assertEquals("bad x", e.getMessage());
        }
        // The static field is read and returned as a string. Build.VERSION_CODES.BASE is 1.
        assertEquals("1", ReflectUtils.getFiledValue("android.os.Build$VERSION_CODES", "BASE"));
        // An unknown class gives an empty string rather than an exception.
        assertEquals("", ReflectUtils.getFiledValue("no.such.Clazz", "X"));
    }
}
