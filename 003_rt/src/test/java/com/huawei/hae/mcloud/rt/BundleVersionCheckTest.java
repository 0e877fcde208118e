/*
 * Checks VersionHelper's app and bundle version queries and BundleVersionCheckHelper against a
 * local bundle server serving APKs packed into a temp folder. It then repeats the calls against a
 * second HttpServer that answers with truncated JSON, 404, or a forced-but-usable status, and
 * against the stopped bundle server. The queries use whatever host is in
 * MCloudRunTimeFeature.mHostUrl, which the test rewrites between phases. The shared params map is
 * changed step by step, so each query sees the keys left by earlier steps. A null result marks a
 * refused or failed VersionHelper query; the helper returns an empty array instead.
 */
package com.huawei.hae.mcloud.rt;

import static com.huawei.hae.mcloud.rt.BundleServerSupport.offMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.hae.mcloud.bundleserver.BundleServer;
import com.huawei.hae.mcloud.rt.async.InitRuntimeAsyncTask;
import com.huawei.hae.mcloud.rt.helper.BundleVersionCheckHelper;
import com.huawei.hae.mcloud.rt.helper.VersionHelper;
import com.huawei.hae.mcloud.rt.helper.VersionHelper.BundleVersionInfo;
import com.huawei.hae.mcloud.rt.utils.MCloudRunTimeFeature;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 1: app and bundle version checks against the bundle server, then their error paths. */
@RunWith(RobolectricTestRunner.class)
public class BundleVersionCheckTest {

    @Test
    public void newerVersionsOnTheServerComeBackEqualOnesDoNot() throws Exception {
        final MCloudRunTime runtime = RuntimeStartTest.awaitRuntime();
        File served = Files.createTempDirectory("served").toFile();
        // The runtime's own package at version 2 with no aliases: the server's copy of the app.
        BundleServerSupport.bundle(served, "app.apk", runtime.getPackageName(), 2, "", 1, 0);
        // One bundle APK at version 3 carrying both aliases.
        BundleServerSupport.bundle(served, "demo.apk", "com.example.demo", 3, "DemoService,OtherService", 2, 0);
        BundleServer server = BundleServerSupport.startServer(served);

        // the app (version 1 here, 2 on the server), union store answer
        final Map<String, String> params = new HashMap<String, String>();
        params.put(VersionHelper.PARAM_APP_ALIAS_NAME, runtime.getPackageName());
        // Store type 3 asks for the union store answer.
        params.put(VersionHelper.PARAM_REQ_STORE_TYPE, "3");
        VersionHelper.AppVersionInfo app = offMain(() -> VersionHelper.checkAppVersion(params));
        assertEquals(VersionHelper.STATUS_HAS_NEW_VERSION, app.status);
        // bundle() writes versionName as "1." plus the version code, so code 2 gives 1.2.
        assertEquals("1.2", app.verName);
        // The download URL ends with the served file name under /download/.
        assertTrue(app.downLoadUrl.endsWith("/download/app.apk"));
        // the store's bundles, the app not among them
        List<BundleVersionInfo> list = offMain(() -> VersionHelper.getBundleList(params));
        // The app's APK is served too but left out, so only the demo bundle is listed.
        assertEquals(1, list.size());
        assertEquals("com.example.demo", list.get(0).pkgName);
        assertEquals("3", list.get(0).ver);
        assertEquals(2, list.get(0).pluginType);

        // bundles, MAM answer (the default store type): 3 is newer than 2, not than 3
        params.remove(VersionHelper.PARAM_REQ_STORE_TYPE);
        params.put(VersionHelper.PARAM_BUNDLE_ALIAS_NAMES, "DemoService,OtherService");
        // Versions pair with aliases by position: DemoService at 2 and OtherService at 3, both
        // against the server's 3.
        params.put(VersionHelper.PARAM_BUNDLE_ALIAS_VERSIONS, "2,3");
        List<BundleVersionInfo> bundles = offMain(() -> VersionHelper.checkBundleVersion(params));
        // Results come back in alias order.
        assertEquals(VersionHelper.STATUS_HAS_NEW_VERSION, bundles.get(0).status);
        assertEquals("DemoService", bundles.get(0).aliasName);
        assertEquals(VersionHelper.STATUS_NO_NEW_VERSION, bundles.get(1).status);
        final String[] aliases = {"DemoService", "OtherService"};
        // The helper keeps only the aliases that have a newer version.
        assertArrayEquals(new String[] {"DemoService"},
                offMain(() -> BundleVersionCheckHelper.checkBundleVersion(runtime, aliases, new String[] {"2", "3"})));
        // two bundles newer in one check: each keeps its own version texts
        BundleServerSupport.bundle(served, "lib.apk", "com.example.lib", 5, "LibService", 2, 0);
        // Installed 2 and 1 against served 3 and 5, so both come back.
        final String[] both = {"DemoService", "LibService"};
        assertArrayEquals(both, offMain(() -> BundleVersionCheckHelper.checkBundleVersion(runtime, both, new String[] {"2", "1"})));
        // Each bundle's version text comes from its own APK: 1.3 for code 3, 1.5 for code 5.
        assertEquals("1.3", runtime.getBundleDataManager().getVersionInfo("DemoService").mVersionInfoEn);
        assertEquals("1.5", runtime.getBundleDataManager().getVersionInfo("LibService").mVersionInfoEn);

        // at start: the installed bundles are checked and the callback told which have newer versions
        BundleServerSupport.bundle(new File(MCloudRunTimeFeature.getBundleUpgradeFolder(runtime)), "demo.apk",
                "com.example.demo", 1, "DemoService,OtherService", 2, 0);
        // Holds the aliases handed to the version check callback; null until it fires.
        final String[][] told = new String[1][];
        BundleVersionCheckHelper.addVersionCheckCallback(bundleAliases -> told[0] = bundleAliases);
        // With this on, InitRuntimeAsyncTask also runs the version check.
        runtime.getGlobalDataManager().setAutoDownloadAndCheckVersion(true);
        // The start installs the version 1 demo APK placed in the upgrade folder, so both of its
        // aliases are older than the served 3.
        new InitRuntimeAsyncTask(runtime).run();
        // The check reports through the main looper, which idleUntil runs for up to 10 s.
        assertTrue(BundleServerSupport.idleUntil(() -> told[0] != null, 10000));
        assertArrayEquals(aliases, told[0]);

        // an empty alias is refused before asking
        final Map<String, String> empty = new HashMap<String, String>();
        empty.put(VersionHelper.PARAM_APP_ALIAS_NAME, "");
        // Called on the test thread without offMain, and still null: the empty alias is refused
        // before any request.
        assertNull(VersionHelper.checkAppVersion(empty));
        assertNull(VersionHelper.getBundleList(empty));
        assertNull(VersionHelper.checkBundleVersion(empty));

        // error paths: no answer, 404, bad JSON, server down
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Dispatches on the path prefix, so each host base below picks one behaviour.
        other.createContext("/", ex -> {
            // A JSON array cut off after its first key.
            byte[] bad = "[{\"bundleId\": ".getBytes(StandardCharsets.UTF_8);
            if (ex.getRequestURI().getPath().startsWith("/bad/")) {
                // The answer's store type goes in a response header.
                ex.getResponseHeaders().set("respStoreType", "2");
                ex.sendResponseHeaders(200, bad.length);
                ex.getResponseBody().write(bad);
            } else if (ex.getRequestURI().getPath().startsWith("/usable/")) {
                byte[] usable = "{\"result\": {\"status\": 5}}".getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("respStoreType", "3");
                ex.sendResponseHeaders(200, usable.length);
                ex.getResponseBody().write(usable);
            } else {
                // 404 with length -1 means no body.
                ex.sendResponseHeaders(404, -1);
            }
            // close ends the exchange so the client isn't left waiting.
            ex.close();
        });
        other.start();
        // The array in the loop reads mHostUrl before any reassignment, so its third entry is the
        // stopped bundle server, the server-down case.
        server.stop();
        params.put(VersionHelper.PARAM_APP_ALIAS_NAME, runtime.getPackageName());
        for (String host : new String[] {"http://127.0.0.1:" + other.getAddress().getPort() + "/bad",
                "http://127.0.0.1:" + other.getAddress().getPort() + "/missing", MCloudRunTimeFeature.mHostUrl}) {
            MCloudRunTimeFeature.mHostUrl = host;
            // The host is the assertion message, so a failure names the case.
            assertNull(host, offMain(() -> VersionHelper.checkAppVersion(params)));
            assertNull(host, offMain(() -> VersionHelper.checkBundleVersion(params)));
            // The helper returns an empty array, not null, when the query fails.
            assertEquals(host, 0, offMain(() -> BundleVersionCheckHelper.checkBundleVersion(runtime, aliases,
                    new String[] {"2", "3"})).length);
        }
        // union store status 5, a forced upgrade while this version is still usable: a newer version, not an exit
        MCloudRunTimeFeature.mHostUrl = "http://127.0.0.1:" + other.getAddress().getPort() + "/usable";
        // The usable prefix answers with status 5, which must come back as a newer version.
        assertEquals(VersionHelper.STATUS_HAS_NEW_VERSION, offMain(() -> VersionHelper.checkAppVersion(params)).status);
        // Stops at once, with no delay for open exchanges.
        other.stop(0);
    }
}
