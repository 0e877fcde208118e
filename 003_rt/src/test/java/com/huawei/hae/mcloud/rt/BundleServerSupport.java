package com.huawei.hae.mcloud.rt;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.huawei.hae.mcloud.bundleserver.BundleServer;
import com.huawei.hae.mcloud.rt.utils.MCloudRunTimeFeature;

import org.robolectric.Shadows;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/**
 * For the tests and the start run: bundle APKs packed with aapt, the bundle server stand-in on 127.0.0.1 with the
 * runtime pointed at it, and calls made off the main thread while the main looper runs (sync bus calls are refused
 * on the main thread; download callbacks arrive on the main looper).
 */
public class BundleServerSupport {

    /** Packs folder/fileName: a bundle of type (numeric) with the given aliases, padded with size random bytes. */
    public static File bundle(File folder, String fileName, String pkg, int versionCode, String aliases, int type,
                              int size) throws Exception {
        // Each call packs from a fresh temp folder, so one bundle's manifest or padding never
        // leaks into the next.
        File src = Files.createTempDirectory("bundle").toFile();
        File manifest = new File(src, "AndroidManifest.xml");
        // versionName is "1." followed by versionCode, so versionCode 3 reads back as "1.3"; the
        // version checks compare against that text.
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"1."
                + versionCode + "\"><application android:label=\"" + pkg + "\">"
                + "<meta-data android:name=\"com.huawei.hae.mcloud.BUNDLE_TYPE\" android:value=\"" + type + "\"/>"
                + "<meta-data android:name=\"com.huawei.hae.mcloud.SERVICES_ALIAS\" android:value=\"" + aliases + "\"/>"
                + "<meta-data android:name=\"com.huawei.hae.mcloud.SERVICE_PROVIDER\" android:value=\"" + pkg + ".Provider\"/>"
                + "</application></manifest>").getBytes(StandardCharsets.UTF_8));
        File assets = new File(src, "assets");
        assets.mkdir();
        // setLength grows the new file to size bytes, and 0 leaves it empty. RandomAccessFile does
        // not define what the added bytes hold.
        try (RandomAccessFile pad = new RandomAccessFile(new File(assets, "pad.bin"), "rw")) {
            pad.setLength(size);
        }
        File apk = new File(folder, fileName);
        // -0 with an empty extension leaves every entry uncompressed, so the padding adds its full
        // size to the APK.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-0", "", "-M", manifest.getPath(), "-A",
                assets.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .inheritIO().start();
        // A failed pack stops the test here, instead of handing back a path with no APK behind it.
        assertEquals(0, aapt.waitFor());
        return apk;
    }

    /** Starts the bundle server on the folder and points the runtime's URLs at it. */
    public static BundleServer startServer(File folder) throws Exception {
        // Port 0 lets the system pick a free port; getPort reports the one chosen.
        BundleServer server = BundleServer.start(folder, 0);
        // mHostUrl is static, so it keeps pointing here for later tests in the same run until
        // something sets it again.
        MCloudRunTimeFeature.mHostUrl = "http://127.0.0.1:" + server.getPort() + "/mcloud/mag";
        return server;
    }

    /** Runs the main looper until done holds or ms pass; returns done's value. */
    public static boolean idleUntil(BooleanSupplier done, long ms) throws InterruptedException {
        // done is read once more after the loop, so a condition met during the last idle still
        // returns true.
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The idle runs callbacks posted to the main looper. The sleep gives worker threads
            // time to post more.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    /** Calls job on a thread of its own, running the main looper meanwhile (at most 20 s). */
    @SuppressWarnings("unchecked")
    public static <T> T offMain(final Callable<T> job) throws Exception {
        // Slot 0 holds the return value and slot 1 what was thrown. An array, because the
        // anonymous class can only write through a final reference.
        final Object[] result = new Object[2];
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    result[0] = job.call();
                } catch (Throwable e) {
                    result[1] = e;
                }
            }
        };
        thread.start();
        // After 20 s this returns with slot 0 still null, while the thread may still be running.
        idleUntil(() -> !thread.isAlive(), 20000);
        if (result[1] != null) {
            // Checked exceptions come back wrapped, with the original as the cause.
            throw new AssertionError(result[1]);
        }
        return (T) result[0];
    }
}
