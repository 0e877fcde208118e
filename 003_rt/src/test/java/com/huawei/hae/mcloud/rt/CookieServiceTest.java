/*
 * Checks the runtime's single sign-on cookie calls end to end. The test maps a bind of
 * CookieService to a Robolectric-built service, saves two cookies for one URL, and reads them back
 * as one joined string and as a list. It then removes every cookie and expects both reads to come
 * back empty.
 */
package com.huawei.hae.mcloud.rt;

import static com.huawei.hae.mcloud.rt.BundleServiceTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.text.TextUtils;

import com.huawei.hae.mcloud.rt.service.CookieService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CookieServiceTest {

    @Test
    public void ssoCookiesAreKeptByTheCookieService() throws Exception {
        // The runtime must be up first, and the bind mapping below must be in place before the
        // first cookie call, so that a bind to CookieService returns this service's binder.
        Application app = (Application) RuntimeStartTest.awaitRuntime().getAndroidContext();
        // what the platform hands the runtime when it binds the manifest's CookieService
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CookieService.class),
                Robolectric.setupService(CookieService.class).onBind(null));

        String url = "http://127.0.0.1:18080/mcloud/mag";
        // The first header carries a path attribute that is not read back. The expected string
        // holds only the name=value pairs, joined with "; " in the order they were saved.
        call("saveSSOCookie", url, new String[] {"sso=abc; path=/", "lang=zh"});
        assertEquals("sso=abc; lang=zh", call("getSSOCookie", url));
        assertEquals(Arrays.asList("sso=abc", "lang=zh"), call("getSSOCookieList", url));

        call("removeAllSSOCookie");
        // After removal the string may be null or empty, and TextUtils.isEmpty accepts both.
        assertTrue(TextUtils.isEmpty((String) call("getSSOCookie", url)));
        assertTrue(((List) call("getSSOCookieList", url)).isEmpty());
    }
}
