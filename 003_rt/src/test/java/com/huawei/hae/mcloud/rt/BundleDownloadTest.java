/*
 * Drives bundle downloads from a local bundle server. Four service call forms and one direct URL
 * must each deliver progress and then the whole file to the download folder. A paused or cancelled
 * download of the large bundle must produce no final result and no file. An alias unknown to the
 * server, a 404 and a stopped server must each end with result code 1.
 */
package com.huawei.hae.mcloud.rt;

import static com.huawei.hae.mcloud.rt.BundleServerSupport.idleUntil;
import static com.huawei.hae.mcloud.rt.BundleServerSupport.offMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.hae.mcloud.bundleserver.BundleServer;
import com.huawei.hae.mcloud.rt.helper.VersionHelper;
import com.huawei.hae.mcloud.rt.mbus.access.CallbackResults;
import com.huawei.hae.mcloud.rt.mbus.access.IMBusAccessCallback;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccessProviderService;
import com.huawei.hae.mcloud.rt.service.MCloudRunTimeBundleService;
import com.huawei.hae.mcloud.rt.service.MCloudRunTimeBundleServiceImpl;
import com.huawei.hae.mcloud.rt.utils.MCloudRunTimeFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 2: bundles downloaded from the bundle server, paused and cancelled, then the error paths. */
@RunWith(RobolectricTestRunner.class)
public class BundleDownloadTest {

    /** What a download callback got: CallbackResults' values, in order. */
    static class Results extends IMBusAccessCallback.Stub {
        /**
         * Copy-on-write, because callbacks add to the list from other threads while the test
         * thread scans it.
         */
        final List<Object[]> got = new CopyOnWriteArrayList<Object[]>();

        @Override
        public void onResult(CallbackResults results) {
            got.add(results.getResults());
        }

        /** The final (progress -1) result, or null; ForJS results come as one map. */
        Object[] last() {
            // Scans every report for the final one, marked by progress -1. A ForJS map is rebuilt
            // as [-1, -1, bundlePath, resultCode], so both forms pass the same assertArrayEquals.
            for (Object[] r : got) {
                Object progress = r[0] instanceof Map ? ((Map<?, ?>) r[0]).get("progress") : r[0];
                // Long.valueOf(-1).equals requires progress to be a Long; an Integer -1 would not
                // count as final.
                if (Long.valueOf(-1).equals(progress)) {
                    return r[0] instanceof Map ? new Object[] {-1L, -1L, ((Map<?, ?>) r[0]).get("bundlePath"),
                            ((Map<?, ?>) r[0]).get("resultCode")} : r;
                }
            }
            return null;
        }

        Object[] await() throws InterruptedException {
            // Waits up to 15 s for the final report, then returns it already normalized.
            assertTrue(idleUntil(() -> last() != null, 15000));
            return last();
        }
    }

    @Test
    public void bundlesArriveWholeWithProgressAndCanBePausedOrCancelled() throws Exception {
        MCloudRunTime runtime = RuntimeStartTest.awaitRuntime();
        final MCloudRunTimeBundleServiceImpl service = (MCloudRunTimeBundleServiceImpl)
                MBusAccessProviderService.getServiceProvider(MCloudRunTimeBundleService.SERVICES_ALISA);
        File served = Files.createTempDirectory("served").toFile();
        File demo = BundleServerSupport.bundle(served, "demo.apk", "com.example.demo", 2, "DemoService", 2, 100000);
        BundleServerSupport.bundle(served, "big.apk", "com.example.big", 1, "BigService", 2, 64 << 20);
        BundleServer server = BundleServerSupport.startServer(served);
        // Every form saves as demo.apk in the download folder, so the loop deletes the file after
        // each check.
        File downloaded = new File(MCloudRunTimeFeature.getBundleDownloadFolder(runtime), "demo.apk");

        // each form: progress, then the whole file in the download folder
        for (int form = 0; form < 4; form++) {
            final Results results = new Results();
            final int f = form;
            // f picks the form: 0 is plain, 1 is by login, 2 is for JS, and 3 is by login for JS.
            offMain(() -> f == 0 ? service.downloadBundle("DemoService", results)
                    : f == 1 ? service.downloadBundleByLogin("DemoService", results)
                    : f == 2 ? service.downloadBundleForJS("DemoService", results, null)
                    : service.downloadBundleByLoginForJS("DemoService", results, null));
            // The final report must be progress -1, total -1, the saved path and result code 0.
            assertArrayEquals(new Object[] {-1L, -1L, downloaded.getPath(), 0}, results.await());
            // More than one report means at least one progress report came before the final one.
            assertTrue(results.got.size() > 1);
            assertArrayEquals(Files.readAllBytes(demo.toPath()), Files.readAllBytes(downloaded.toPath()));
            // The assertTrue also proves the file existed, and deleting it makes the next form
            // download again.
            assertTrue(downloaded.delete());
        }
        // by URL, with progress and total
        Results byUrl = new Results();
        // Bypasses alias lookup and downloads from the server's /download path straight into the
        // same folder.
        offMain(() -> VersionHelper.downloadBundle("demo", "http://127.0.0.1:" + server.getPort() + "/download/demo.apk",
                MCloudRunTimeFeature.getBundleDownloadFolder(runtime), byUrl));
        assertEquals(0, byUrl.await()[3]);
        assertTrue(byUrl.got.size() > 1);
        assertArrayEquals(Files.readAllBytes(demo.toPath()), Files.readAllBytes(downloaded.toPath()));

        // paused and cancelled downloads stop: no result, the file never whole
        File big = new File(MCloudRunTimeFeature.getBundleDownloadFolder(runtime), "big.apk");
        for (final boolean pause : new boolean[] {true, false}) {
            final Results stopped = new Results();
            // The id returned by downloadBundle goes straight to pauseOrCancelDownload. The first
            // pass pauses and the second cancels, and both calls must return true.
            assertTrue(offMain(() -> service.pauseOrCancelDownload(service.downloadBundle("BigService", stopped), pause)));
            // idleUntil returning false means no final report came within 2 s.
            assertFalse(idleUntil(() -> stopped.last() != null, 2000));
            assertFalse(big.exists());
        }

        // error paths: alias unknown to the server, file missing (404), server down
        Results unknown = new Results();
        offMain(() -> service.downloadBundle("NoSuchService", unknown));
        // Index 3 is the result code; 1 marks failure for all three error paths.
        assertEquals(1, unknown.await()[3]);
        Results missing = new Results();
        offMain(() -> VersionHelper.downloadBundle("gone", "http://127.0.0.1:" + server.getPort() + "/download/gone.apk",
                MCloudRunTimeFeature.getBundleDownloadFolder(runtime), missing));
        assertEquals(1, missing.await()[3]);
        // Stopping the server last leaves the earlier checks unaffected, and the next alias
        // download must fail.
        server.stop();
        Results down = new Results();
        offMain(() -> service.downloadBundle("DemoService", down));
        assertEquals(1, down.await()[3]);
    }
}
