/*
 * Test of the stand-in for the bundle server: a bundle apk packed here with aapt is offered as newer, its
 * manifest read back, and downloaded whole and by range.
 */
package com.huawei.hae.mcloud.bundleserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BundleServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void answersVersionsAndServesBundle() throws Exception {
        File src = tmp.newFolder("src");
        File served = tmp.newFolder("served");
        Files.writeString(new File(src, "AndroidManifest.xml").toPath(),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.demo\""
                        + " android:versionCode=\"7\" android:versionName=\"1.7\"><application android:label=\"Demo\">"
                        + "<meta-data android:name=\"com.huawei.hae.mcloud.BUNDLE_TYPE\" android:value=\"1\"/>"
                        + "<meta-data android:name=\"com.huawei.hae.mcloud.SERVICES_ALIAS\" android:value=\"demo\"/>"
                        + "</application></manifest>");
        File apk = new File(served, "demo.apk");
        Process p = new ProcessBuilder("aapt", "package", "-M", new File(src, "AndroidManifest.xml").getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        byte[] bytes = Files.readAllBytes(apk.toPath());

        BundleServer server = BundleServer.start(served, 0);
        try {
            String base = "http://127.0.0.1:" + server.getPort() + "/mcloud/mag/";
            // MAG check: demo is newer than 6, not than 7, "nope" is unknown
            HttpURLConnection c = open(base + "free/bundleVersionCheck");
            c.setDoOutput(true);
            c.getOutputStream().write(("{\"bundleVersionList\":[{\"bundleName\":\"demo\",\"version\":\"6\"},"
                    + "{\"bundleName\":\"demo\",\"version\":\"7\"},{\"bundleName\":\"nope\",\"version\":\"1\"}]}")
                    .getBytes(StandardCharsets.UTF_8));
            JsonArray answer = JsonParser.parseString(text(c)).getAsJsonArray();
            assertEquals(3, answer.size());
            assertEquals("1", answer.get(0).getAsJsonObject().get("bundleId").getAsString());
            assertEquals("0", answer.get(1).getAsJsonObject().get("bundleId").getAsString());
            assertEquals("-2", answer.get(2).getAsJsonObject().get("bundleId").getAsString());
            String url = answer.get(0).getAsJsonObject().get("downLoadUrl").getAsString();

            // union store, type 3: what the apk's manifest says
            c = open(base + "unionStoreVersionCheck");
            c.setRequestProperty("reqStoreType", "3");
            c.setRequestProperty("installParas", "{\"paras\":[{\"aliasName\":\"demo\",\"ver\":\"-1\"}]}");
            JsonObject item = JsonParser.parseString(text(c)).getAsJsonObject().getAsJsonArray("result").get(0)
                    .getAsJsonObject();
            assertEquals("3", c.getHeaderField("respStoreType"));
            assertEquals(2, item.get("status").getAsInt());
            assertEquals("com.example.demo", item.get("pkgName").getAsString());
            assertEquals("1.7", item.get("newVerName").getAsString());
            assertEquals("Demo", item.get("nameEN").getAsString());
            assertEquals(1, item.get("pluginType").getAsInt());
            assertEquals(url, item.get("updateUrl").getAsString());

            // download whole, by range (end past the file, as the multi-thread downloader asks), by alias
            c = open(url);
            assertArrayEquals(bytes, read(c));
            assertEquals("attachment; filename=demo.apk", c.getHeaderField("Content-Disposition"));
            c = open(url);
            c.setRequestProperty("Range", "bytes=10-" + bytes.length);
            assertArrayEquals(Arrays.copyOfRange(bytes, 10, bytes.length), read(c));
            assertEquals(206, c.getResponseCode());
            assertEquals("bytes 10-" + (bytes.length - 1) + "/" + bytes.length, c.getHeaderField("Content-Range"));
            assertArrayEquals(bytes, read(open(base + "methodInfoAlias/demo/0?appAlias=x&appVersionCode=1")));
            assertEquals(404, open(base + "methodInfoAlias/nope/0").getResponseCode());
            assertEquals(404, open(base + "other").getResponseCode());
        } finally {
            server.stop();
        }
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        return c;
    }

    private static byte[] read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static String text(HttpURLConnection c) throws Exception {
        assertTrue(c.getResponseCode() == 200);
        return new String(read(c), StandardCharsets.UTF_8);
    }
}
