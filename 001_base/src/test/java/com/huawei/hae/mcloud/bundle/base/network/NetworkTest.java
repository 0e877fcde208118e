/*
 * Tests the Network client against a local JDK HttpServer on a free loopback port. One handler
 * routes by path: by default it echoes the body and sets a cookie; /br answers in brotli; /slow
 * and /hang sleep past the client timeout; the first "order: a" /expired call blocks on a latch
 * pair; and /fail answers 500. Every request's method, URI, Cookie header and decoded body is
 * recorded in seen in arrival order, so the tests can check what the client really sent. async
 * turns a callback call into a blocking result.
 */
package com.huawei.hae.mcloud.bundle.base.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.aayushatharva.brotli4j.decoder.Decoder;
import com.aayushatharva.brotli4j.encoder.Encoder;
import com.huawei.hae.mcloud.bundle.base.network.callback.NetworkCallback;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private HttpServer server;
    private String base;
    /**
     * Handler threads from the cached pool append to this list while the test thread reads it, so
     * it needs a thread-safe list.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * Counts only /slow requests. The first two sleep 1500 ms, past the 500 ms timeout the test
     * sets, and the third is answered at once.
     */
    private final AtomicInteger slowHits = new AtomicInteger();
    /** the first /expired call marked "order: a" waits for this, then reports an expired server cookie */
    private final CountDownLatch firstIn = new CountDownLatch(1);
    /**
     * Kept closed by the test until the second /expired call has finished. The blocked first
     * request waits on it for at most 10 seconds.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    /**
     * Lets only the first "order: a" /expired request block and get the status header. A retry of
     * that request reaches 2 here and is answered at once.
     */
    private final AtomicInteger firstHits = new AtomicInteger();

    /**
     * Copies the stream in 8 KB chunks until read returns -1, so an empty body gives an empty
     * array. The stream is not closed here.
     */
    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        AppUtils.init(RuntimeEnvironment.getApplication());
        // Port 0 makes the system pick a free port, and base is built from it after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets one request sleep or block while others are served.
        // sameUrlCallsAtOnce depends on this, because the second /expired call must be answered
        // while the first waits on gate.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            byte[] in = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            byte[] out;
            // The body is decoded only when the client marks it with Lark-Encoding br. A decode
            // failure is written into the recorded body, so a failing assertion shows the reason.
            if ("br".equals(ex.getRequestHeaders().getFirst("Lark-Encoding"))) {
                try {
                    in = Decoder.decompress(in).getDecompressedData();
                } catch (Exception e) {
                    in = ("not brotli: " + e).getBytes(StandardCharsets.UTF_8);
                }
            }
            // getFirst returns null when no Cookie header came, so such a request is recorded as
            // "cookie=null".
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " cookie=" + ex.getRequestHeaders().getFirst("Cookie")
                    + " body=" + new String(in, StandardCharsets.UTF_8));
            if (path.equals("/br")) {
                try {
                    out = Encoder.compress("plain brotli text".getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                ex.getResponseHeaders().add("Content-Encoding", "br");
            } else if (path.equals("/slow") && slowHits.incrementAndGet() <= 2) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException ignored) {
                }
                out = "late".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/hang")) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException ignored) {
                }
                out = "late".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/expired")) {
                // The order header is checked before the counter, so requests without it never use
                // up the single blocking slot.
                if ("a".equals(ex.getRequestHeaders().getFirst("order")) && firstHits.incrementAndGet() == 1) {
                    firstIn.countDown();
                    try {
                        gate.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                    // The test reads this status header, sent only on the released first request,
                    // as an expired server cookie.
                    ex.getResponseHeaders().add("magRequestStatus", "1000");
                }
                out = "fresh".getBytes(StandardCharsets.UTF_8);
                // Every /expired answer, blocked or not, sets sid=new.
                ex.getResponseHeaders().add("Set-Cookie", "sid=new; Path=/");
            } else if (path.equals("/fail")) {
                // A length of -1 sends no body. The early return skips the shared 200 path below.
                ex.sendResponseHeaders(500, -1);
                ex.close();
                return;
            } else {
                // A GET has no body, so it gets exactly "echo ".
                out = ("echo " + new String(in, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
            }
            ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
            try {
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
            } catch (Exception ignored) {
                // the client gave up (timeout)
            }
            ex.close();
        });
        server.start();
        // Read after start, once the bound port is known.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Success stores the result in slot 0 and failure stores "code message" in slot 1. Either
     * callback releases the single latch, so the other slot stays null. The test fails if neither
     * callback arrives within 10 seconds.
     */
    private static <T> Object[] async(java.util.function.Consumer<NetworkCallback<String>> call) throws Exception {
        final Object[] got = new Object[2];
        final CountDownLatch latch = new CountDownLatch(1);
        call.accept(new NetworkCallback<String>() {
            @Override
            public void onSuccess(Map<String, String> headers, String result) {
                got[0] = result;
                latch.countDown();
            }

            @Override
            public void onFailure(int code, String message) {
                got[1] = code + " " + message;
                latch.countDown();
            }
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        return got;
    }

    /** GET and POST, sync and async, through the whole interceptor chain. */
    @Test
    public void getAndPostSyncAndAsync() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("q", "1");
        // The params map is expected to become the query string, which seen.get(0) checks as
        // /a?q=1.
        NetworkResponse<String> get = Network.get(base + "/a", null, params, String.class);
        assertEquals(200, get.code);
        assertEquals("echo ", get.result);

        Map<String, String> form = new HashMap<>();
        form.put("name", "x");
        // The form map is expected to be sent as the body name=x.
        NetworkResponse<String> post = Network.post(base + "/form", null, form, String.class, null);
        assertEquals("echo name=x", post.result);

        Object[] asyncGet = async(cb -> Network.get(base + "/b", null, null, cb));
        assertEquals("echo ", asyncGet[0]);
        Object[] asyncPost = async(cb -> Network.post(base + "/json", null, "{\"k\":1}", cb));
        assertEquals("echo {\"k\":1}", asyncPost[0]);

        // the cookie the server set on the first answer goes with the later requests
        assertTrue(seen.get(0), seen.get(0).startsWith("GET /a?q=1 cookie="));
        // Index 3 is the JSON post, sent after earlier answers had set sid=abc.
        assertTrue(seen.get(3), seen.get(3).contains("cookie=sid=abc"));
        assertTrue(seen.get(1), seen.get(1).startsWith("POST /form"));
    }

    /** Brotli both ways and RetryInterceptor's retries on timeouts. */
    @Test
    public void brotliAndRetry() throws Exception {
        // The server sends Content-Encoding br, and the client is expected to hand back the
        // already decompressed bytes.
        NetworkResponse<byte[]> br = Network.get(base + "/br", null, null, byte[].class);
        assertEquals(null, br.exception);
        assertArrayEquals("plain brotli text".getBytes(StandardCharsets.UTF_8), br.result);

        Map<String, String> headers = new HashMap<>();
        // With this header the server decompresses the body. An uncompressed body would be echoed
        // as "not brotli: …" and fail the assertion.
        headers.put("Lark-Encoding", "br");
        NetworkResponse<String> sent = Network.post(base + "/up", headers, "compressed body", String.class, null);
        assertEquals("echo compressed body", sent.result);

        // a call that times out on every retry leaves the next call its own retries
        headers = new HashMap<>();
        headers.put("timeout", "500");
        // /hang sleeps on every attempt, so every try runs past the timeout and the call ends with
        // an exception.
        assertTrue(Network.get(base + "/hang", headers, null, String.class).exception != null);
        headers = new HashMap<>();
        headers.put("timeout", "500");
        NetworkResponse<String> slow = Network.get(base + "/slow", headers, null, String.class);
        assertEquals("echo ", slow.result);
        // Exactly three /slow requests means two attempts timed out and the third succeeded.
        assertEquals(3, slowHits.get());
    }

    /** Two calls to one URL at once: the one ending first leaves the other's retry after an expired server cookie intact. */
    @Test
    public void sameUrlCallsAtOnce() throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("order", "a");
        // The first call runs on its own thread so the test thread can make the second call while
        // the first is held.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        Future<NetworkResponse<String>> first = pool.submit(() -> Network.get(base + "/expired", headers, null, String.class));
        // Waits until the server holds the first request, so the second call surely overlaps it.
        assertTrue(firstIn.await(10, TimeUnit.SECONDS));
        // Without the order header, the second call is answered at once with "fresh" and sid=new.
        assertEquals("fresh", Network.get(base + "/expired", null, null, String.class).result);
        // Releases the first request, which then answers with magRequestStatus 1000.
        gate.countDown();
        // The retry sends the same headers map again. firstHits becomes 2, so the retry is
        // answered at once with a plain 200 "fresh".
        NetworkResponse<String> retried = first.get(10, TimeUnit.SECONDS);
        pool.shutdown();
        assertEquals(200, retried.code);
        assertEquals("fresh", retried.result);
    }

    /** Error paths: a server error, no network, a refused connection. */
    @Test
    public void errorsReachTheCaller() throws Exception {
        NetworkResponse<String> fail = Network.get(base + "/fail", null, null, String.class);
        assertEquals(500, fail.code);
        assertTrue(fail.exception != null);
        // The async path is expected to call onFailure with code 500 and never onSuccess.
        Object[] asyncFail = async(cb -> Network.post(base + "/fail", null, "x", cb));
        assertEquals(null, asyncFail[0]);
        assertTrue(String.valueOf(asyncFail[1]), String.valueOf(asyncFail[1]).startsWith("500"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the shadow can be restored after the offline check.
        android.net.NetworkInfo active = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        NetworkResponse<String> offline = Network.get(base + "/a", null, null, String.class);
        // With no active network, the call is expected to fail with code 10001.
        assertEquals(10001, offline.code);
        Shadows.shadowOf(cm).setActiveNetworkInfo(active);

        // With the server stopped, the connection is refused, and the async failure is expected to
        // start with code -1.
        server.stop(0);
        Object[] refused = async(cb -> Network.get(base + "/a", null, null, cb));
        assertTrue(String.valueOf(refused[1]), String.valueOf(refused[1]).startsWith("-1"));
    }
}
