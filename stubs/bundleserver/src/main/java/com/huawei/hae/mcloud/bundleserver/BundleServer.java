/*
 * Stand-in for the bundle server (the MAG host of rt/manager/MagManager and the "union store"), which is outside this
 * program: a plain HTTP server on 127.0.0.1 answering, from a folder of bundle files (APKs), the requests that
 * 003_rt's VersionHelper, BundleVersionCheckHelper, BundleHelper, BundleServiceFindHelper and
 * MCloudRunTimeBundleServiceImpl send. Paths are matched by their last segment(s), whatever comes before them:
 *
 *   POST .../bundleVersionCheck      JSON body {"bundleVersionList":[{"bundleName","version","buildCode"}],...}
 *        -> [{"bundleId","downLoadUrl","versionInfoEn","versionInfoZh"}] one entry per asked bundle, in order;
 *           bundleId > 0 newer (downLoadUrl set), "0" not newer, "-2" unknown alias
 *   GET  .../unionStoreVersionCheck  headers aliasName, appVCode, reqStoreType (1|2|3), installParas
 *        with installParas {"paras":[{"aliasName","ver"}]}: the bundles' versions; without it: the app's version
 *        (the app is the folder's file known by aliasName). Answer header respStoreType = the store type answered:
 *        "3" -> {"result":[..]} (bundles) or {"result":{..}} (app), entries {"status" 2 newer|1 not newer|0 unknown,
 *               "aliasName","pkgName","nameZH","nameEN","pluginType","newVer","newVerName","md5","size","updateUrl"};
 *        "1" (app only) -> {"status","MS_LATEST_VERSION" 0 newer|1 not,"latestVersion","fileSize","updateUrl","clientMD5"};
 *        else "2" (MAM) -> the bundleVersionCheck array.
 *   GET  .../unionStorePluginApi     headers aliasName, reqStoreType, keyWords, curPage, pageSize: the folder's
 *        bundles (not the asking app), filtered by keyWords, one page:
 *        "3" -> {"result":{"list":[{"aliasName","pkgName","ver","showVersion","nameZH","nameEN","pluginType",
 *               "downUrl","md5","size"}]}}; else "2" -> [{"bundleAlias","bundleType","downUrl"}]
 *   GET  .../methodInfoAlias/<alias>/0[?appAlias=..&appVersionCode=..]  the bundle file known by alias
 *   GET  /download/<file name>       the file (the download urls above point here)
 * Files are sent with Content-Length, Content-Disposition: attachment; filename=<name>, and Range requests
 * ("bytes=start-end", end clamped to the file) are answered 206 with Content-Range. Anything else: 404.
 * A bundle is known by its aliases (meta-data com.huawei.hae.mcloud.SERVICES_ALIAS, comma separated) and by its
 * package name; versions are compared on versionCode.
 *
 * Run: BundleServer <folder> [port]   (port 0 or none: any free port); in tests: BundleServer.start(folder, 0).
 */
package com.huawei.hae.mcloud.bundleserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BundleServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File folder;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<File, BundleFile> cache = new ConcurrentHashMap<File, BundleFile>();

    private BundleServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts serving the bundle files of folder on 127.0.0.1:port (0 = any free port). */
    public static BundleServer start(File folder, int port) throws IOException {
        return new BundleServer(folder, port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BundleServer s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("bundle server on http://127.0.0.1:" + s.getPort() + "/ serving " + s.folder.getAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            List<String> seg = Arrays.asList(ex.getRequestURI().getPath().split("/"));
            int n = seg.size();
            String last = n > 0 ? seg.get(n - 1) : "";
            Headers h = ex.getRequestHeaders();
            String storeType = h.getFirst("reqStoreType") == null ? "2" : h.getFirst("reqStoreType");
            if ("bundleVersionCheck".equals(last)) {
                JsonArray answer = new JsonArray();
                JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement e : body.getAsJsonArray("bundleVersionList")) {
                    JsonObject item = e.getAsJsonObject();
                    answer.add(mamEntry(ex, find(item.get("bundleName").getAsString()), item.get("version").getAsString()));
                }
                sendJson(ex, null, answer);
            } else if ("unionStoreVersionCheck".equals(last)) {
                versionCheck(ex, h, storeType);
            } else if ("unionStorePluginApi".equals(last)) {
                pluginList(ex, h, storeType);
            } else if (n >= 3 && "0".equals(last) && "methodInfoAlias".equals(seg.get(n - 3))) {
                BundleFile b = find(seg.get(n - 2));
                sendFile(ex, b == null ? null : b.file);
            } else if (n == 3 && "download".equals(seg.get(1))) {
                File f = new File(folder, last);
                sendFile(ex, f.isFile() ? f : null);
            } else {
                sendFile(ex, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private void versionCheck(HttpExchange ex, Headers h, String storeType) throws Exception {
        String installParas = h.getFirst("installParas");
        if (installParas != null) { // bundle versions
            JsonArray answer = new JsonArray();
            for (JsonElement e : JsonParser.parseString(installParas).getAsJsonObject().getAsJsonArray("paras")) {
                JsonObject item = e.getAsJsonObject();
                String alias = item.get("aliasName").getAsString();
                BundleFile b = find(alias);
                String ver = item.get("ver").getAsString();
                answer.add("3".equals(storeType) ? storeEntry(ex, alias, b, ver) : mamEntry(ex, b, ver));
            }
            if ("3".equals(storeType)) {
                JsonObject result = new JsonObject();
                result.add("result", answer);
                sendJson(ex, "3", result);
            } else {
                sendJson(ex, "2", answer);
            }
            return;
        }
        // the app's version
        String alias = h.getFirst("aliasName");
        String appVCode = h.getFirst("appVCode");
        BundleFile b = find(alias);
        if ("3".equals(storeType)) {
            JsonObject result = new JsonObject();
            result.add("result", storeEntry(ex, alias, b, appVCode));
            sendJson(ex, "3", result);
        } else if ("1".equals(storeType)) {
            JsonObject o = new JsonObject();
            o.addProperty("status", b == null ? 0 : 1);
            o.addProperty("MS_LATEST_VERSION", b != null && isNewer(b, appVCode) ? 0 : 1);
            if (b != null) {
                o.addProperty("latestVersion", b.versionName);
                o.addProperty("fileSize", b.file.length());
                o.addProperty("updateUrl", downloadUrl(ex, b));
                o.addProperty("clientMD5", b.md5);
            }
            sendJson(ex, "1", o);
        } else {
            JsonArray answer = new JsonArray();
            answer.add(mamEntry(ex, b, appVCode));
            sendJson(ex, "2", answer);
        }
    }

    private void pluginList(HttpExchange ex, Headers h, String storeType) throws Exception {
        String app = h.getFirst("aliasName");
        String keyWords = h.getFirst("keyWords") == null ? "" : h.getFirst("keyWords").toLowerCase(Locale.ROOT);
        int curPage = h.getFirst("curPage") == null ? 1 : Integer.parseInt(h.getFirst("curPage"));
        int pageSize = h.getFirst("pageSize") == null ? 50 : Integer.parseInt(h.getFirst("pageSize"));
        List<BundleFile> found = new ArrayList<BundleFile>();
        for (BundleFile b : bundles()) {
            String text = (b.aliases + " " + b.packageName + " " + b.nameEn + " " + b.nameZh).toLowerCase(Locale.ROOT);
            if ((app == null || !b.isKnownAs(app)) && text.contains(keyWords)) {
                found.add(b);
            }
        }
        int from = Math.min(found.size(), Math.max(0, (curPage - 1) * pageSize));
        JsonArray list = new JsonArray();
        for (BundleFile b : found.subList(from, Math.min(found.size(), from + pageSize))) {
            JsonObject o = new JsonObject();
            if ("3".equals(storeType)) {
                o.addProperty("aliasName", b.alias());
                o.addProperty("pkgName", b.packageName);
                o.addProperty("ver", String.valueOf(b.versionCode));
                o.addProperty("showVersion", b.versionName);
                o.addProperty("nameZH", b.nameZh);
                o.addProperty("nameEN", b.nameEn);
                o.addProperty("pluginType", b.bundleType);
                o.addProperty("downUrl", downloadUrl(ex, b));
                o.addProperty("md5", b.md5);
                o.addProperty("size", b.file.length());
            } else {
                o.addProperty("bundleAlias", b.alias());
                o.addProperty("bundleType", b.bundleType);
                o.addProperty("downUrl", downloadUrl(ex, b));
            }
            list.add(o);
        }
        if ("3".equals(storeType)) {
            JsonObject result = new JsonObject();
            JsonObject inner = new JsonObject();
            inner.add("list", list);
            result.add("result", inner);
            sendJson(ex, "3", result);
        } else {
            sendJson(ex, "2", list);
        }
    }

    /** MAM answer for one bundle: bundleId > 0 (the file's place in the folder) when newer, "0" if not, "-2" unknown. */
    private JsonObject mamEntry(HttpExchange ex, BundleFile b, String version) throws Exception {
        JsonObject o = new JsonObject();
        if (b == null) {
            o.addProperty("bundleId", "-2");
        } else if (!isNewer(b, version)) {
            o.addProperty("bundleId", "0");
        } else {
            o.addProperty("bundleId", String.valueOf(bundles().indexOf(b) + 1));
            o.addProperty("downLoadUrl", downloadUrl(ex, b));
            o.addProperty("versionInfoEn", b.versionName);
            o.addProperty("versionInfoZh", b.versionName);
        }
        return o;
    }

    /** Union store answer for one bundle or app: status 2 newer, 1 not newer, 0 unknown. */
    private JsonObject storeEntry(HttpExchange ex, String alias, BundleFile b, String version) {
        JsonObject o = new JsonObject();
        o.addProperty("aliasName", alias);
        o.addProperty("status", b == null ? 0 : isNewer(b, version) ? 2 : 1);
        if (b != null) {
            o.addProperty("pkgName", b.packageName);
            o.addProperty("nameZH", b.nameZh);
            o.addProperty("nameEN", b.nameEn);
            o.addProperty("pluginType", b.bundleType);
            o.addProperty("newVer", String.valueOf(b.versionCode));
            o.addProperty("newVerName", b.versionName);
            o.addProperty("md5", b.md5);
            o.addProperty("size", b.file.length());
            o.addProperty("updateUrl", downloadUrl(ex, b));
        }
        return o;
    }

    /** The client's version is a versionCode ("-1" or anything not a number: none). */
    private static boolean isNewer(BundleFile b, String version) {
        long current = version != null && version.matches("-?\\d+") ? Long.parseLong(version) : -1;
        return b.versionCode > current;
    }

    private static String downloadUrl(HttpExchange ex, BundleFile b) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        return "http://" + host + "/download/" + URLEncoder.encode(b.file.getName(), StandardCharsets.UTF_8).replace("+", "%20");
    }

    private BundleFile find(String key) throws Exception {
        for (BundleFile b : bundles()) {
            if (b.isKnownAs(key)) {
                return b;
            }
        }
        return null;
    }

    /** The folder's bundle files by name, read again when a file changes. */
    private List<BundleFile> bundles() throws Exception {
        List<BundleFile> list = new ArrayList<BundleFile>();
        File[] files = folder.listFiles(File::isFile);
        if (files == null) {
            return list;
        }
        Arrays.sort(files);
        for (File f : files) {
            BundleFile b = cache.get(f);
            if (b == null || b.stamp != (f.lastModified() ^ f.length())) {
                b = BundleFile.read(f);
                if (b == null) {
                    cache.remove(f);
                    continue;
                }
                cache.put(f, b);
            }
            list.add(b);
        }
        return list;
    }

    private static void sendJson(HttpExchange ex, String respStoreType, JsonElement json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        if (respStoreType != null) {
            ex.getResponseHeaders().set("respStoreType", respStoreType);
        }
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Sends the file, or the part a Range header asks for; a null file is 404. */
    private static void sendFile(HttpExchange ex, File f) throws IOException {
        if (f == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        long length = f.length();
        long start = 0;
        long end = length - 1;
        int code = 200;
        Headers out = ex.getResponseHeaders();
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            start = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                end = Math.min(end, Long.parseLong(m.group(2)));
            }
            if (start > end) {
                out.set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            out.set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        out.set("Content-Type", "application/octet-stream");
        out.set("Accept-Ranges", "bytes");
        out.set("Content-Disposition", "attachment; filename=" + f.getName());
        long count = end - start + 1;
        ex.sendResponseHeaders(code, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream os = ex.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[65536];
            while (count > 0) {
                int len = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (len < 0) {
                    break;
                }
                os.write(buffer, 0, len);
                count -= len;
            }
        }
    }
}
