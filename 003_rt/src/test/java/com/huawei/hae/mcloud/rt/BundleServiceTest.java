/*
 * Drives the runtime's bundle service through the bus, as a bundle would. Every call goes through
 * call, which runs callServiceSync off the main thread with BundleServerSupport.offMain while the
 * main looper turns. One test walks the steps in a fixed order: install and read, replace with
 * newer versions, size info through an IBinder callback, stop, uninstall and delete, download
 * progress listeners against a local bundle server, error paths, and last the signature check.
 * Later steps rely on the state earlier ones leave, such as the uninstalled demo package and the
 * cleared download record.
 */
package com.huawei.hae.mcloud.rt;

import static com.huawei.hae.mcloud.rt.RuntimeStartTest.makeBundle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;

import com.huawei.hae.mcloud.bundleserver.BundleServer;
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
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BundleServiceTest {

    /**
     * Must match the package makeBundle packs into demo.apk, since every getter below looks the
     * bundle up by this name.
     */
    private static final String PKG = "com.example.demo";

    /** Calls the runtime's bundle service by its alias on the bus, from a worker thread as bundles do. */
    static Object call(final String method, final Object... args) throws Exception {
        // offMain rethrows any exception from the call as an AssertionError, so a bus error fails
        // the test rather than coming back as a value. If the call is still running after 20 s, it
        // returns null.
        return BundleServerSupport.offMain(
                () -> MBusAccess.getInstance().callServiceSync(MCloudRunTimeBundleService.SERVICES_ALISA, method, args));
    }

    /** An IBinder callback that keeps what it is given. */
    static class Results extends IMBusAccessCallback.Stub {
        /**
         * One entry per callback, in arrival order: the results array exactly as delivered.
         */
        final List<Object[]> results = new ArrayList<Object[]>();

        @Override
        public void onResult(CallbackResults callbackResults) {
            results.add(callbackResults.getResults());
        }

        Map last() {
            // Reads element 0 of the newest results array as a Map, or returns null when no
            // callback has come yet.
            return results.isEmpty() ? null : (Map) results.get(results.size() - 1)[0];
        }
    }

    /** Runs a JDK tool (keytool, jarsigner) with the test key store's password. */
    private static void run(String... command) throws Exception {
        // Output is merged and discarded, so only exit code 0 shows that the tool succeeded.
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .start().waitFor());
    }

    private static File sign(File file, File keyStore, String alias) throws Exception {
        // jarsigner signs the file in place, so the returned file is the same path, now signed.
        run("jarsigner", "-keystore", keyStore.getPath(), "-storepass", "secret", file.getPath(), alias);
        return file;
    }

    private static boolean listed(String pkg) throws Exception {
        // listBundles answers with the installed package names as a String[].
        return Arrays.asList((String[]) call("listBundles")).contains(pkg);
    }

    @Test
    public void installReadStopUninstallAndDeleteBundles() throws Exception {
        // The started runtime's context locates the bundle folder and the shared preferences used
        // below.
        Context context = RuntimeStartTest.awaitRuntime().getAndroidContext();
        File dir = Files.createTempDirectory("download").toFile();
        File apk = makeBundle(new File(dir, "demo.apk"), PKG, 1, "LIB", "DemoService");
        // The install keeps the source file name, so every later install of a demo.apk overwrites
        // this same file.
        File installed = new File(MCloudRunTimeFeature.getBundleFolder(context), "demo.apk");

        // job 1: install, list and read it
        assertTrue((Boolean) call("installBundle", apk.getPath()));
        assertTrue(listed(PKG));
        assertTrue(installed.isFile());
        assertEquals(BundleType.LIB.getIndex(), call("getBundleType", PKG));
        assertEquals("1", call("getBundleVersion", PKG));
        assertEquals("1.1", call("getBundleVersionName", PKG));
        assertEquals("Demo", call("getBundleTitle", PKG));
        // getBundleInfoSize returns three longs; index 2 is the installed file's length. For an
        // unknown package it returns three zeros (checked below).
        assertEquals(installed.length(), ((long[]) call("getBundleInfoSize", PKG))[2]);
        // Reads the aliases from the APK at the given path, here the one packed with makeBundle.
        assertArrayEquals(new String[] {"DemoService"}, (String[]) call("getBundleAliasByPath", apk.getPath()));
        // the download records where it saved the bundle file
        context.getSharedPreferences("mcloud_downloaded_bundle_share_preferences", Context.MODE_PRIVATE).edit()
                .putString("DemoService", apk.getPath()).commit();
        // Reads back the record written just above, keyed by the alias.
        assertEquals(apk.getPath(), call("getBundleDownloadedPath", "DemoService"));

        // a newer version under the same file name replaces it, with and without forceInstall
        File v2 = makeBundle(new File(Files.createTempDirectory("v2").toFile(), "demo.apk"), PKG, 2, "LIB", "DemoService");
        // v2 comes from another folder but has the same file name, so it replaces installed even
        // without forceInstall.
        assertTrue((Boolean) call("installBundle", v2.getPath()));
        assertEquals("2", call("getBundleVersion", PKG));
        File v3 = makeBundle(new File(Files.createTempDirectory("v3").toFile(), "demo.apk"), PKG, 3, "LIB", "DemoService");
        // The extra true is forceInstall.
        assertTrue((Boolean) call("installBundle", v3.getPath(), true));
        assertEquals("3", call("getBundleVersion", PKG));
        // Comparing lengths shows the file on disk now holds v3's bytes.
        assertEquals(v3.length(), installed.length());
        // a lib bundle packed as a jar
        File jar = makeBundle(new File(dir, "lib.jar"), "com.example.lib", 1, "LIB", "LibService");
        // A .jar file name is accepted as well; its alias then resolves to its own package.
        assertTrue((Boolean) call("installBundle", jar.getPath()));
        assertEquals("com.example.lib", call("getPackageNameByServiceAlias", "LibService"));

        // job 3: the size info through the IBinder callback
        Results results = new Results();
        // The ForJS form takes a callback and a trailing null and delivers its answer through the
        // callback. codeSize is the same installed length that index 2 of getBundleInfoSize gives.
        call("getBundleInfoSizeForJS", PKG, results, null);
        assertEquals(installed.length(), ((Map) results.results.get(0)[0]).get("codeSize"));

        // job 2: a stopped bundle stays installed; uninstalling removes it and its file; the downloaded file is deleted
        assertTrue((Boolean) call("stopBundle", PKG));
        assertTrue(listed(PKG) && installed.isFile());
        assertTrue((Boolean) call("uninstallBundle", PKG));
        assertFalse(listed(PKG) || installed.exists());
        // Deletes the file recorded under the alias (apk) and clears the record, so the next
        // getBundleDownloadedPath returns null.
        assertTrue((Boolean) call("deleteBundleAPKFile", "DemoService"));
        assertFalse(apk.exists());
        assertNull(call("getBundleDownloadedPath", "DemoService"));

        // job 4: progress listeners hear a bundle's download until removed, by key or all at once (the bundle server
        // does not know DemoService: a download that fails)
        BundleServer server = BundleServerSupport.startServer(dir);
        Results page1 = new Results();
        Results page2 = new Results();
        // Two listeners on one alias under different keys, one through each registration form.
        call("downloadProgressListener", "page1", "DemoService", page1, null);
        call("downloadProgressListenerForJS", "page2", "DemoService", page2, null);
        // Each failed download gives every registered listener two reports, so page2 holds 2 after
        // the first attempt.
        call("downloadBundleForJS", "DemoService", results, null);
        assertEquals("DemoService", ((Map) page1.results.get(0)[0]).get("bundleAlias"));
        assertEquals(Boolean.FALSE, page1.last().get("isDownloadFinish"));
        assertEquals(2, page2.results.size());
        // false removes only the page1 key for this alias. After the second attempt page1 stays at
        // 2 and page2 grows to 4.
        call("removeDownloadProgressListener", "page1", "DemoService", false);
        call("downloadBundleForJS", "DemoService", results, null);
        assertEquals(2, page1.results.size());
        assertEquals(4, page2.results.size());
        // true removes every listener, so the empty key and alias don't matter; the third attempt
        // leaves page2 at 4.
        call("removeDownloadProgressListenerForJS", "", "", true, results, null);
        call("downloadBundleForJS", "DemoService", results, null);
        assertEquals(4, page2.results.size());
        // a download that reaches its end: every listener hears it, the JS callback gets the file
        call("downloadProgressListener", "page1", "LibService", page1, null);
        call("downloadProgressListener", "page2", "LibService", page2, null);
        Results js = new Results();
        call("downloadBundleForJS", "LibService", js, null);
        // The download finishes asynchronously. The wait polls the main looper for up to 30 s
        // until the final map carries bundlePath.
        assertTrue(BundleServerSupport.idleUntil(() -> js.last() != null && js.last().get("bundlePath") != null, 30000));
        server.stop();
        assertEquals(0, js.last().get("resultCode"));
        assertTrue(new File((String) js.last().get("bundlePath")).isFile());
        assertEquals(Boolean.TRUE, page1.last().get("isDownloadFinish"));
        assertEquals(Boolean.TRUE, page2.last().get("isDownloadFinish"));

        // error paths: a missing file, an unknown package
        assertFalse((Boolean) call("installBundle", new File(dir, "missing.apk").getPath()));
        assertFalse((Boolean) call("stopBundle", PKG));
        assertFalse((Boolean) call("uninstallBundle", PKG));
        assertEquals(-1, call("getBundleType", PKG));
        assertArrayEquals(new long[3], (long[]) call("getBundleInfoSize", PKG));
        assertFalse((Boolean) call("deleteBundleAPKFile", "DemoService"));

        // signature check on: a bundle signed with another key than the runtime's is refused
        File keyStore = new File(dir, "keys.p12");
        // Two key pairs in one PKCS12 store: the runtime's key and a different one.
        for (String alias : new String[] {"runtime", "other"}) {
            run("keytool", "-genkeypair", "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
                    "-alias", alias, "-dname", "CN=" + alias, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(keyStore), "secret".toCharArray());
        // Gives the app, through Robolectric's package manager shadow, the runtime certificate as
        // its signature; bundles are compared with it once checking is on.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature(keys.getCertificate("runtime").getEncoded())};
        // A static flag shared by the whole runtime; set back to false at the end of the test.
        MCloudRunTimeFeature.mCheckBundleSignature = true;
        // v2 and v3 are reused from the earlier steps. Signed with the other key, v2 is refused
        // and PKG stays unlisted; signed with the runtime key, v3 installs.
        assertFalse((Boolean) call("installBundle", sign(v2, keyStore, "other").getPath()));
        assertFalse(listed(PKG));
        assertTrue((Boolean) call("installBundle", sign(v3, keyStore, "runtime").getPath()));
        assertTrue(listed(PKG));
        MCloudRunTimeFeature.mCheckBundleSignature = false;
    }
}
