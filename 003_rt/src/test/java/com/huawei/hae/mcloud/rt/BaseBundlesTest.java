/*
 * Exercises three base bundles through their proxies against a local HttpServer. The checks cover
 * NetworkBundle GET and POST result maps, DownloadBundle progress, finish, failure, pause and
 * cancel reports, and ThreadPoolService results, ordering and cancellation. The handler picks its
 * body by path and holds "/slow" responses on the release latch, so those downloads can be stopped
 * part way through. The latch is counted down again in finally, so no handler thread stays blocked
 * after a failure. Proxy calls go through offMain, and waits on callbacks go through idleUntil.
 */
package com.huawei.hae.mcloud.rt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.huawei.hae.mcloud.rt.BundleServerSupport.idleUntil;
import static com.huawei.hae.mcloud.rt.BundleServerSupport.offMain;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.hae.mcloud.rt.bundle.midl.DownloadBundle;
import com.huawei.hae.mcloud.rt.bundle.midl.NetworkBundle;
import com.huawei.hae.mcloud.rt.bundle.midl.ThreadPoolService;
import com.huawei.hae.mcloud.rt.mbus.access.CallbackResults;
import com.huawei.hae.mcloud.rt.mbus.access.IMBusAccessCallback;
import com.huawei.hae.mcloud.rt.utils.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The base bundles the runtime calls by alias, reached through their midl proxies from the started app. */
@RunWith(RobolectricTestRunner.class)
public class BaseBundlesTest {

    /**
     * Collects the result array of every callback. The list is copy-on-write because reports
     * arrive on other threads while the test thread reads them.
     */
    static class Results extends IMBusAccessCallback.Stub {
        final List<Object[]> list = new CopyOnWriteArrayList<Object[]>();

        @Override
        public void onResult(CallbackResults results) {
            list.add(results.getResults());
        }

        /** The download payload's code of the last report. */
        String lastCode() {
            // Each download report holds a map at index 0. The method returns that map's "code"
            // from the newest report, or null before any report.
            return list.isEmpty() ? null : (String) ((Map<?, ?>) list.get(list.size() - 1)[0]).get("code");
        }
    }

    @Test
    public void proxiesReachTheBaseBundles() throws Exception {
        RuntimeStartTest.awaitRuntime();
        // 20000 bytes is more than the 8192 that "/slow" sends first. It sends 8192, then one byte
        // at index 8192, then the remaining 11807 after release.
        final byte[] data = new byte[20000];
        Arrays.fill(data, (byte) 'x');
        final CountDownLatch release = new CountDownLatch(1);
        final List<String> cookies = new CopyOnWriteArrayList<String>();
        // Port 0 lets the system pick a free port; it is read back when base is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange ex) -> {
            String path = ex.getRequestURI().getPath();
            // "/get" echoes the query ("got a=1" for "a=1"), "/post" echoes the request body, and
            // every other path returns data.
            byte[] body = path.equals("/get") ? ("got " + ex.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8)
                    : path.equals("/post") ? Utils.convertStreamToString(ex.getRequestBody()).getBytes(StandardCharsets.UTF_8) : data;
            // Every response sets a header and a cookie. Any later request that carries a Cookie
            // header adds its path to cookies, which the cookie check at the end relies on.
            ex.getResponseHeaders().add("respStoreType", "2");
            ex.getResponseHeaders().add("Set-Cookie", "sid=1");
            if (ex.getRequestHeaders().containsKey("Cookie")) {
                cookies.add(path);
            }
            // "/missing" answers 404 but still sends the data body.
            ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            OutputStream out = ex.getResponseBody();
            int first = path.equals("/slow") ? 8192 : body.length;
            out.write(body, 0, first);
            out.flush();
            if (first < body.length) {
                try {
                    // one more byte after 300 ms, so a progress report goes out (they come at most every 200 ms)
                    Thread.sleep(300);
                    // Writes the byte at index 8192, then first becomes 8193, where the final
                    // write resumes.
                    out.write(body, first++, 1);
                    out.flush();
                    // The handler waits up to 10 s for release and then sends the rest. An
                    // interrupt ends the handler early.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return;
                }
            }
            out.write(body, first, body.length - first);
            ex.close();
        });
        // A cached pool lets the two held "/slow" handlers block without stalling other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // NetworkBundle: the map VersionHelper and BundleVersionCheckHelper read
            final NetworkBundle net = NetworkBundle.Proxy.asInterface();
            final Map<String, String> headers = new HashMap<String, String>();
            Map<String, Object> got = offMain(() -> net.httpGet(null, base + "/get", "a=1", false, false, headers));
            assertEquals(200, got.get("code"));
            assertEquals("got a=1", Utils.convertStreamToString((InputStream) got.get("result")));
            // The header is looked up in lower case even though the server sent "respStoreType".
            // The test expects the returned header map to use lower-case keys with a list of
            // values.
            assertEquals(Arrays.asList("2"), ((Map<?, ?>) got.get("header")).get("respstoretype"));
            Map<String, Object> posted = offMain(() -> net.httpPost(null, base + "/post", null, false, false, headers, "[1]"));
            assertEquals("[1]", Utils.convertStreamToString((InputStream) posted.get("result")));

            // DownloadBundle: progress (MDD00) then the saved file (MDD01) to the callback, as BundleHelper reads them
            final DownloadBundle download = DownloadBundle.Proxy.asInterface();
            final File folder = Files.createTempDirectory("dl").toFile();
            final Results done = new Results();
            // A non-null task id is expected back at once. Progress and the result arrive later
            // through done.
            String id = offMain(() -> download.multiDownloadFile(null, base + "/file", false, folder.getPath(), 1, 0, "a.bin", null, done));
            assertNotNull(id);
            // MDD01 is the finished report. Its result map carries savePath, which must be
            // folder/a.bin with exactly the served bytes.
            assertTrue(idleUntil(() -> "MDD01".equals(done.lastCode()), 10000));
            assertEquals("MDD00", ((Map<?, ?>) done.list.get(0)[0]).get("code"));
            Map<?, ?> result = (Map<?, ?>) ((Map<?, ?>) done.list.get(done.list.size() - 1)[0]).get("result");
            assertEquals(new File(folder, "a.bin").getPath(), result.get("savePath"));
            assertTrue(Arrays.equals(data, Files.readAllBytes(new File(folder, "a.bin").toPath())));
            // a failed download reports MDD05
            final Results failed = new Results();
            offMain(() -> download.multiDownloadFile(null, base + "/missing", false, folder.getPath(), 1, 0, "m.bin", null, failed));
            assertTrue(idleUntil(() -> "MDD05".equals(failed.lastCode()), 10000));
            // paused and cancelled downloads stop without a result
            final Results paused = new Results();
            final Results cancelled = new Results();
            final String pausedId = offMain(() -> download.multiDownloadFile(null, base + "/slow", false, folder.getPath(), 1, 0, "p.bin", null, paused));
            final String cancelledId = offMain(() -> download.multiDownloadFile(null, base + "/slow", false, folder.getPath(), 1, 0, "c.bin", null, cancelled));
            // Waits until both slow downloads have sent at least one report, so that pause and
            // cancel hit transfers already in progress.
            assertTrue(idleUntil(() -> !paused.list.isEmpty() && !cancelled.list.isEmpty(), 10000));
            offMain(() -> {
                download.pauseMultiDownloadFile(pausedId, null);
                download.cancelTask(cancelledId);
                return null;
            });
            // Releasing the handlers lets the rest of the bytes go out. The sleep and idle then
            // deliver any late report, so the MDD00 checks would catch a finish that slipped
            // through.
            release.countDown();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("MDD00", paused.lastCode());
            assertEquals("MDD00", cancelled.lastCode());
            assertFalse(new File(folder, "p.bin").exists() || new File(folder, "c.bin").exists());
            // needLogin false: no request sent the cookie the server set
            assertTrue(cookies.toString(), cookies.isEmpty());
        } finally {
            release.countDown();
            server.stop(0);
        }

        // ThreadPoolBundle: tasks run on the runtime's executors and report (result, error)
        final ThreadPoolService pool = ThreadPoolService.Proxy.asInterface();
        final Results ran = new Results();
        final CountDownLatch block = new CountDownLatch(1);
        // Holds its worker until block is counted down. This keeps queued waiting behind it so the
        // count checks are stable.
        final Callable<String> blocked = () -> {
            block.await();
            return "late";
        };
        final Callable<String> queued = () -> "queued";
        // Only submitTask and submitTaskUrgent report to ran. The two tasks submitted to last have
        // no callback and are only counted. The result is at least 2 because the fast tasks may
        // already be done.
        int count = offMain(() -> {
            pool.submitTask(() -> "ok", ran);
            pool.submitTaskUrgent(() -> {
                throw new IllegalStateException("bad");
            }, ran);
            pool.submitTaskToLast(blocked);
            pool.submitTaskToLast(queued);
            return pool.getTaskCount();
        });
        assertTrue(count >= 2);
        assertTrue(idleUntil(() -> ran.list.size() == 2, 10000));
        // Report order is not fixed. The success report has its result at index 0, while the
        // failure has null there and the Throwable at index 1.
        Object[] ok = ran.list.get(0)[0] != null ? ran.list.get(0) : ran.list.get(1);
        Object[] bad = ran.list.get(0)[0] != null ? ran.list.get(1) : ran.list.get(0);
        assertEquals("ok", ok[0]);
        assertEquals("bad", ((Throwable) bad[1]).getMessage());
        // the queued task waits behind the blocked one until it is cancelled
        assertEquals(2, (int) offMain(pool::getTaskCount));
        // Cancelling the not-yet-started queued task drops it from the count, leaving only
        // blocked.
        assertEquals(1, (int) offMain(() -> {
            pool.cancelTask(queued);
            return pool.getTaskCount();
        }));
        // After release, blocked returns within the 200 ms sleep and the count reaches 0.
        block.countDown();
        Thread.sleep(200);
        assertEquals(0, (int) offMain(pool::getTaskCount));
    }
}
