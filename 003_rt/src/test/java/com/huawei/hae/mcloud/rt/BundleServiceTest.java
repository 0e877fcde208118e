package com.huawei.hae.mcloud.rt;

import static com.huawei.hae.mcloud.rt.RuntimeStartTest.makeBundle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.hae.mcloud.rt.data.BundleType;
import com.huawei.hae.mcloud.rt.mbus.access.CallbackResults;
import com.huawei.hae.mcloud.rt.mbus.access.IMBusAccessCallback;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.hae.mcloud.rt.service.MCloudRunTimeBundleService;
import com.huawei.hae.mcloud.rt.utils.MCloudRunTimeFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BundleServiceTest {

    private static final String PKG = "com.example.demo";

    /** Calls the runtime's bundle service by its alias on the bus, from a worker thread as bundles do. */
    static Object call(final String method, final Object... args) throws Exception {
        final Object[] result = new Object[1];
        Thread caller = new Thread() {
            @Override
            public void run() {
                try {
                    result[0] = MBusAccess.getInstance().callServiceSync(MCloudRunTimeBundleService.SERVICES_ALISA, method, args);
                } catch (Exception e) {
                    result[0] = e;
                }
            }
        };
        caller.start();
        caller.join(20000);
        if (result[0] instanceof Exception) {
            throw (Exception) result[0];
        }
        return result[0];
    }

    /** An IBinder callback that keeps what it is given. */
    static class Results extends IMBusAccessCallback.Stub {
        final List<Object[]> results = new ArrayList<Object[]>();

        @Override
        public void onResult(CallbackResults callbackResults) {
            results.add(callbackResults.getResults());
        }
    }

    private static boolean listed(String pkg) throws Exception {
        return Arrays.asList((String[]) call("listBundles")).contains(pkg);
    }

    @Test
    public void installReadStopUninstallAndDeleteBundles() throws Exception {
        Context context = RuntimeStartTest.awaitRuntime().getAndroidContext();
        File dir = Files.createTempDirectory("download").toFile();
        File apk = makeBundle(new File(dir, "demo.apk"), PKG, 1, "LIB", "DemoService");
        File installed = new File(MCloudRunTimeFeature.getBundleFolder(context), "demo.apk");

        // job 1: install, list and read it
        assertTrue((Boolean) call("installBundle", apk.getPath()));
        assertTrue(listed(PKG));
        assertTrue(installed.isFile());
        assertEquals(BundleType.LIB.getIndex(), call("getBundleType", PKG));
        assertEquals("1", call("getBundleVersion", PKG));
        assertEquals("1.1", call("getBundleVersionName", PKG));
        assertEquals("Demo", call("getBundleTitle", PKG));
        assertEquals(installed.length(), ((long[]) call("getBundleInfoSize", PKG))[2]);
        assertArrayEquals(new String[] {"DemoService"}, (String[]) call("getBundleAliasByPath", apk.getPath()));
        // the download records where it saved the bundle file
        context.getSharedPreferences("mcloud_downloaded_bundle_share_preferences", Context.MODE_PRIVATE).edit()
                .putString("DemoService", apk.getPath()).commit();
        assertEquals(apk.getPath(), call("getBundleDownloadedPath", "DemoService"));

        // a newer version under the same file name replaces it, with and without forceInstall
        File v2 = makeBundle(new File(Files.createTempDirectory("v2").toFile(), "demo.apk"), PKG, 2, "LIB", "DemoService");
        assertTrue((Boolean) call("installBundle", v2.getPath()));
        assertEquals("2", call("getBundleVersion", PKG));
        File v3 = makeBundle(new File(Files.createTempDirectory("v3").toFile(), "demo.apk"), PKG, 3, "LIB", "DemoService");
        assertTrue((Boolean) call("installBundle", v3.getPath(), true));
        assertEquals("3", call("getBundleVersion", PKG));
        assertEquals(v3.length(), installed.length());
        // a lib bundle packed as a jar
        File jar = makeBundle(new File(dir, "lib.jar"), "com.example.lib", 1, "LIB", "LibService");
        assertTrue((Boolean) call("installBundle", jar.getPath()));
        assertEquals("com.example.lib", call("getPackageNameByServiceAlias", "LibService"));

        // job 3: the ForJS forms give the same results, the size info through the IBinder callback
        Results results = new Results();
        call("getBundleInfoSizeForJS", PKG, results, null);
        assertEquals(installed.length(), ((Map) results.results.get(0)[0]).get("codeSize"));
        assertEquals(BundleType.LIB.getIndex(), call("getBundleTypeForJS", PKG, results, null));
        assertEquals("Demo", call("getBundleTitleForJS", PKG, results, null));
        assertArrayEquals(new String[] {"DemoService"}, (String[]) call("getBundleAliasByPathForJS", apk.getPath(), results, null));
        assertEquals(apk.getPath(), call("getBundleDownloadedPathForJS", "DemoService", results, null));
        assertTrue((Boolean) call("installBundleForJS", v3.getPath(), results, null));

        // job 2: a stopped bundle stays installed; uninstalling removes it and its file; the downloaded file is deleted
        assertTrue((Boolean) call("stopBundle", PKG));
        assertTrue(listed(PKG) && installed.isFile());
        assertTrue((Boolean) call("uninstallBundle", PKG));
        assertFalse(listed(PKG) || installed.exists());
        assertTrue((Boolean) call("deleteBundleAPKFile", "DemoService"));
        assertFalse(apk.exists());
        assertNull(call("getBundleDownloadedPath", "DemoService"));

        // error paths: a missing file, an unknown package
        assertFalse((Boolean) call("installBundle", new File(dir, "missing.apk").getPath()));
        assertFalse((Boolean) call("stopBundle", PKG));
        assertFalse((Boolean) call("uninstallBundle", PKG));
        assertEquals(-1, call("getBundleType", PKG));
        assertArrayEquals(new long[3], (long[]) call("getBundleInfoSize", PKG));
        assertFalse((Boolean) call("deleteBundleAPKFile", "DemoService"));
    }
}
