/*
 * Runs the library end to end against an in-process HTTP server, printing each result rather than
 * asserting it. The calls are a synchronous GET, a GET of a brotli-compressed body, a form POST,
 * an asynchronous JSON POST and an app-version check. The server echoes the method, URI and body
 * for ordinary paths, compresses /news with brotli, and answers any path ending in /UnionStoreApi
 * with a fixed success JSON. AppUtils is initialised and pointed at the server before any call.
 */
package com.huawei.hae.mcloud.bundle.base;

import com.aayushatharva.brotli4j.encoder.Encoder;
import com.huawei.hae.mcloud.bundle.base.network.Network;
import com.huawei.hae.mcloud.bundle.base.network.NetworkResponse;
import com.huawei.hae.mcloud.bundle.base.network.callback.NetworkCallback;
import com.huawei.hae.mcloud.bundle.base.upgrade.CheckAppVersion;
import com.huawei.hae.mcloud.bundle.base.upgrade.bean.WeLinkAppVersion;
import com.huawei.hae.mcloud.bundle.base.upgrade.callback.WeLinkAppCallback;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Example: the bundle base library against a small local server.
 * Run: mvn -q -B -pl stubs/jbrotli,001_base test -Dtest=BaseLibraryExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLibraryExample {

    @Test
    public void run() throws Exception {
        // Port 0 lets the OS pick a free port; base is built from the port that was actually
        // bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            InputStream body = ex.getRequestBody();
            // Reads the whole request body first so the echo can include it, for example the form
            // or the JSON sent by the POSTs.
            for (int b; (b = body.read()) != -1; ) {
                in.write(b);
            }
            byte[] out;
            if (ex.getRequestURI().getPath().endsWith("/UnionStoreApi")) {
                out = "{\"status\":\"1\",\"msg\":\"ok\",\"result\":{\"status\":\"1\"}}".getBytes(StandardCharsets.UTF_8);
            } else if (ex.getRequestURI().getPath().equals("/news")) {
                try {
                    out = Encoder.compress("news, sent brotli-compressed".getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // Marks the body as brotli so the client has to decode it; the printout shows
                // whether it came back as readable text.
                ex.getResponseHeaders().add("Content-Encoding", "br");
            } else {
                out = ("server got " + ex.getRequestMethod() + " " + ex.getRequestURI() + " [" + in + "]")
                        .getBytes(StandardCharsets.UTF_8);
            }
            // Declares the exact byte count, since out is fully built before anything is sent.
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            AppUtils.init(RuntimeEnvironment.getApplication());
            // Saves the local server as the default host URL before any request runs.
            AppUtils.setHostUrl(null, base + "/mcloud/mag");

            Map<String, String> params = new HashMap<>();
            params.put("id", "7");
            // The parameter id=7 goes on the GET; the echo shows how it was encoded into the URI.
            System.out.println("GET sync:   " + Network.get(base + "/item", null, params, String.class).result);
            NetworkResponse<byte[]> news = Network.get(base + "/news", null, null, byte[].class);
            System.out.println("GET brotli: " + new String(news.result, StandardCharsets.UTF_8));
            Map<String, String> form = new HashMap<>();
            form.put("name", "demo");
            System.out.println("POST form:  " + Network.post(base + "/save", null, form, String.class, null).result);

            // Holds two counts, one for the async POST and one for the version check; each is
            // counted down on success or failure.
            final CountDownLatch latch = new CountDownLatch(2);
            Network.post(base + "/json", null, "{\"k\":1}", new NetworkCallback<String>() {
                @Override
                public void onSuccess(Map<String, String> headers, String result) {
                    System.out.println("POST async: " + result);
                    latch.countDown();
                }

                @Override
                public void onFailure(int code, String message) {
                    System.out.println("POST async failed: " + code + " " + message);
                    latch.countDown();
                }
            });
            new CheckAppVersion().checkWeLinkAppVersion("demo", "1.0", null, null, new WeLinkAppCallback() {
                @Override
                public void onSuccess(WeLinkAppVersion data) {
                    System.out.println("WeLink version check: status " + data.status + ", version_status " + data.version_status);
                    latch.countDown();
                }

                @Override
                public void onFailure(int code, String msg) {
                    System.out.println("WeLink version check failed: " + code + " " + msg);
                    latch.countDown();
                }
            });
            // Gives up after 10 seconds without failing the test; the return value is ignored.
            latch.await(10, TimeUnit.SECONDS);
        } finally {
            // Stops the server even when a call throws.
            server.stop(0);
        }
    }
}
