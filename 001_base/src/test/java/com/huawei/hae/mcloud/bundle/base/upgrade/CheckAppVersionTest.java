/*
 * Tests the three app-version checks against a local store endpoint. The endpoint answers from
 * answers[], picked by the reqStoreType header, and the host URL for a null key is pointed at it.
 * Each callback puts either its bean or "code message" into results, and next() takes one entry.
 * The tests wait for every answer before starting the next check, so the queue never holds more
 * than one entry.
 */
package com.huawei.hae.mcloud.bundle.base.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.hae.mcloud.bundle.base.upgrade.bean.MamAppVersion;
import com.huawei.hae.mcloud.bundle.base.upgrade.bean.W3AppVersion;
import com.huawei.hae.mcloud.bundle.base.upgrade.bean.WeLinkAppVersion;
import com.huawei.hae.mcloud.bundle.base.upgrade.callback.MamAppCallback;
import com.huawei.hae.mcloud.bundle.base.upgrade.callback.W3AppCallback;
import com.huawei.hae.mcloud.bundle.base.upgrade.callback.WeLinkAppCallback;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CheckAppVersionTest {

    private HttpServer server;
    /** answer of the store per reqStoreType (1 W3, 2 MAM, 3 WeLink); null gives a 500 */
    private final String[] answers = new String[4];
    /**
     * Holds at most four entries; add throws once the queue is full.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() throws Exception {
        AppUtils.init(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mcloud/mag/UnionStoreApi", ex -> {
            // The header must be a number from 0 to 3, because it indexes answers directly.
            String answer = answers[Integer.parseInt(ex.getRequestHeaders().getFirst("reqStoreType"))];
            // A wrong aliasName also gives a 500, so the tests pass "demo" as the first argument
            // to each check.
            if (answer == null || !"demo".equals(ex.getRequestHeaders().getFirst("aliasName"))) {
                ex.sendResponseHeaders(500, -1);
            } else {
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
            }
            ex.close();
        });
        server.start();
        // The port is known only after start, so the host URL is set last.
        AppUtils.setHostUrl(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/mcloud/mag");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Records a W3 result or error in results.
     */
    private W3AppCallback w3() {
        return new W3AppCallback() {
            public void onSuccess(W3AppVersion data) {
                results.add(data);
            }

            public void onFailure(int code, String msg) {
                results.add(code + " " + msg);
            }
        };
    }

    /**
     * Records a MAM result or error in results.
     */
    private MamAppCallback mam() {
        return new MamAppCallback() {
            public void onSuccess(MamAppVersion data) {
                results.add(data);
            }

            public void onFailure(int code, String msg) {
                results.add(code + " " + msg);
            }
        };
    }

    /**
     * Records a WeLink result or error in results.
     */
    private WeLinkAppCallback weLink() {
        return new WeLinkAppCallback() {
            public void onSuccess(WeLinkAppVersion data) {
                results.add(data);
            }

            public void onFailure(int code, String msg) {
                results.add(code + " " + msg);
            }
        };
    }

    /**
     * poll returns null after 10 seconds without an answer, and the test then fails with "no
     * answer".
     */
    private Object next() throws InterruptedException {
        Object result = results.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer", result != null);
        return result;
    }

    /** Each store's JSON reaches its callback as its bean, with the mapped version_status. */
    @Test
    public void checksParseIntoBeans() throws Exception {
        // The expected mappings are: W3 status 1 with MS_LATEST_VERSION 0 gives 102, a MAM entry
        // with bundleId -1 gives 104, and WeLink result status 3 gives 103.
        answers[1] = "{\"status\":\"1\",\"MS_LATEST_VERSION\":0}";
        answers[2] = "[{\"bundleId\":\"-1\"}]";
        answers[3] = "{\"status\":\"1\",\"msg\":\"ok\",\"result\":{\"status\":\"3\"}}";
        CheckAppVersion check = new CheckAppVersion();
        check.checkW3AppVersion("demo", "1.0", "android", null, null, w3());
        assertEquals(102, ((W3AppVersion) next()).version_status);
        check.checkMamAppVersion("demo", "1.0", null, null, mam());
        assertEquals(104, ((MamAppVersion) next()).version_status);
        check.checkWeLinkAppVersion("demo", "1.0", null, null, weLink());
        assertEquals(103, ((WeLinkAppVersion) next()).version_status);
    }

    /** Server errors, a store's own failure status and bad arguments reach the callback as errors. */
    @Test
    public void errorsReachTheCallback() throws Exception {
        CheckAppVersion check = new CheckAppVersion();
        // Each test gets a new instance, so answers is empty here and the W3 request gets a 500.
        check.checkW3AppVersion("demo", "1.0", "android", null, null, w3());
        // Arguments are evaluated left to right, so peek runs before next removes the entry. The
        // peeked value is used only in the failure message.
        assertTrue(String.valueOf(results.peek()), String.valueOf(next()).startsWith("500"));

        // A store status of 0 is expected to reach the callback as code 16001 with the store's
        // msg.
        answers[3] = "{\"status\":\"0\",\"msg\":\"no such app\"}";
        check.checkWeLinkAppVersion("demo", "1.0", null, null, weLink());
        assertEquals("16001 no such app", next());

        // An empty appName is expected to fail with code 16001 and a message naming the parameter.
        check.checkMamAppVersion("", "1.0", null, null, mam());
        assertEquals("16001 The params of appName can not be null", next());
        check.checkW3AppVersion("demo", "1.0", "", null, null, w3());
        assertEquals("16001 The params of client can not be null", next());
    }
}
