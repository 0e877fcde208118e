/*
 * Tests a multi-part download against an in-process server that serves a fixed random file by byte
 * range. Each test builds a DownloadRequest and runs MultiDownloadTask.done on its own thread
 * while the test thread pumps the main looper. Once a progress predicate holds, the test may fire
 * one stop action: a pause through the request's status code, or a cancel by task id. The checks
 * cover byte-identical output, progress reaching 100, server-supplied names, a part cut off
 * mid-stream, a resume that skips finished parts or refetches an unstarted first part, and a
 * cancel followed by a fresh start.
 */
package com.huawei.hae.mcloud.bundle.base.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.huawei.hae.mcloud.bundle.base.download.model.DownloadInfo;
import com.huawei.hae.mcloud.bundle.base.download.model.DownloadRequest;
import com.huawei.hae.mcloud.bundle.base.download.task.MultiDownloadTask;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntPredicate;

@RunWith(RobolectricTestRunner.class)
public class MultiDownloadTaskTest {

    /** three 4 MB parts and a bit */
    private static final byte[] DATA = new byte[3 * 4194304 + 1000];

    static {
        // Seed 7 fills DATA with the same bytes on every run; its 12583912 bytes leave 1000 for a
        // short last part.
        new Random(7).nextBytes(DATA);
    }

    private HttpServer server;
    private String base;
    private File dir;
    /**
     * Counts requests whose range starts past byte 0, that is, parts other than the first;
     * downloadsWholeFile expects at least two.
     */
    private final AtomicInteger rangeRequests = new AtomicInteger();
    /** under /gate/ the first part (a range from 0 with an end) is answered only once the gate is opened */
    private final CountDownLatch gateReached = new CountDownLatch(1);
    /**
     * Opened by the gated run's stop action after it has paused the request; the handler waits at
     * most 30 seconds.
     */
    private final CountDownLatch gate = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        AppUtils.init(RuntimeEnvironment.getApplication());
        dir = Files.createTempDirectory("download").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool serves parts in parallel, so a request held at the gate or slowed down
        // does not block the others.
        server.setExecutor(Executors.newCachedThreadPool());
        // serves DATA with byte ranges, 416 for an empty one; under /slow/ all parts but the first in small timed chunks;
        // under /named/ the server names the file; under /broken/ the connection drops halfway through all parts but the first
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            int start = 0;
            int end = DATA.length - 1;
            if (range != null) {
                // Limit -1 keeps a trailing empty field: "bytes=4194304-" splits into "4194304"
                // and "", which leaves end at the last byte.
                String[] se = range.substring("bytes=".length()).split("-", -1);
                start = Integer.parseInt(se[0]);
                // An end beyond the data is clamped, so "bytes=0-99999999" serves the whole file.
                end = se[1].isEmpty() ? end : Math.min(end, Integer.parseInt(se[1]));
                if (start > 0) {
                    rangeRequests.incrementAndGet();
                }
                // An empty range gets 416 with no body (length -1); an example is
                // "bytes=4194304-4194303" for a part whose start has passed its end.
                if (start > end) {
                    ex.sendResponseHeaders(416, -1);
                    ex.close();
                    return;
                }
            }
            ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + DATA.length);
            if (ex.getRequestURI().getPath().contains("/named/")) {
                // The name carries a directory part; the named run still expects data.bin directly
                // in the save folder.
                ex.getResponseHeaders().add("Content-Disposition", "inline; filename=files/data.bin");
            }
            // Only a closed range from 0 waits at the gate; an open-ended "bytes=0-" passes
            // straight through.
            if (ex.getRequestURI().getPath().startsWith("/gate/") && start == 0 && range != null && !range.endsWith("-")) {
                gateReached.countDown();
                try {
                    gate.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            // Announces the full part length, sends less than half of it, then throws so the
            // exchange ends short; the first part is served normally.
            if (ex.getRequestURI().getPath().startsWith("/broken/") && start > 0) {
                ex.sendResponseHeaders(206, end - start + 1);
                // Writes (end - start) / 2 bytes, for example 2097151 of a 4194304-byte part.
                ex.getResponseBody().write(DATA, start, (end - start) / 2);
                ex.getResponseBody().flush();
                throw new IOException("connection lost");
            }
            // At 16 KB per 10 ms, a 4 MB part needs 256 chunks, or about 2.6 seconds, which leaves
            // time to pause after the unslowed first part.
            boolean slow = ex.getRequestURI().getPath().startsWith("/slow/") && start > 0;
            try (OutputStream out = ex.getResponseBody()) {
                ex.sendResponseHeaders(206, end - start + 1);
                for (int i = start; i <= end; i += 16384) {
                    out.write(DATA, i, Math.min(16384, end + 1 - i));
                    if (slow) {
                        Thread.sleep(10);
                    }
                }
            } catch (Exception ignored) {
                // the client closed or cancelled the call
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Collects callbacks in thread-safe lists that the test thread reads while done() runs on
     * another thread. Failures are stored as "failure code msg" alongside the successful file
     * names.
     */
    private static class Recorder implements DownloadCallback {
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        final List<String> done = new CopyOnWriteArrayList<>();

        @Override
        public void onProgress(int p) {
            progress.add(p);
        }

        @Override
        public void onSuccess(DownloadInfo data) {
            done.add(data.getFileName());
        }

        @Override
        public void onFailure(int code, String msg) {
            done.add("failure " + code + " " + msg);
        }

        int last() {
            // Returns 0 before any progress has arrived, which keeps predicates such as p > 0
            // false.
            return progress.isEmpty() ? 0 : progress.get(progress.size() - 1);
        }
    }

    /**
     * Every request saves into the same temp folder as data.bin unless a test renames it; the
     * taskId is what cancel later targets.
     */
    private DownloadRequest request(String path, String taskId, Recorder recorder) {
        DownloadRequest request = new DownloadRequest();
        request.setUrl(base + path);
        request.setSavePath(dir.getPath());
        request.setFileName("data.bin");
        request.setTaskId(taskId);
        request.setCallback(recorder);
        return request;
    }

    /** Whether the first part is written whole: the start recorded for it in the range cache has passed its end. */
    private static boolean firstPartDone(DownloadRequest request) {
        try (RandomAccessFile cache = new RandomAccessFile(new File(request.getSavePath(), request.getCacheTempFileName()), "r")) {
            // Java evaluates the left readLong first, so that value is the recorded start. A
            // missing cache, or one shorter than 16 bytes, counts as not done. A first part
            // 0..4194303 counts as done once its start reads 4194304.
            return cache.length() >= 16 && cache.readLong() > cache.readLong();
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs done() on its own thread, feeding the main looper until it ends; stop() is asked once after each idle. */
    private static void run(DownloadRequest request, Recorder recorder, IntPredicate stop, Runnable onStop)
            throws Exception {
        // Uses a fresh MultiDownloadTask on each run; pause, resume and cancel work only through
        // the request object and the task id.
        Thread thread = new Thread(() -> new MultiDownloadTask().done(request));
        thread.start();
        boolean stopped = false;
        // Makes at most 600 passes of 50 ms, about 30 seconds; idling the main looper on each pass
        // delivers whatever the download posted there.
        for (int i = 0; i < 600 && thread.isAlive(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // The stop action fires at most once; onStop may be null only with a predicate that
            // never holds.
            if (!stopped && stop.test(recorder.last())) {
                stopped = true;
                onStop.run();
            }
            Thread.sleep(50);
        }
        assertFalse("download still running", thread.isAlive());
        // A last idle delivers the callbacks posted between the final pass and the end of the
        // thread.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Several parts, downloaded whole and byte-identical, with progress up to 100. */
    @Test
    public void downloadsWholeFile() throws Exception {
        Recorder recorder = new Recorder();
        run(request("/file", "t1", recorder), recorder, p -> false, null);
        assertEquals("data.bin", recorder.done.get(0));
        assertTrue(recorder.progress.toString(), recorder.last() == 100);
        assertTrue(rangeRequests.get() >= 2);
        assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "data.bin").toPath()));
        // Only the finished file remains, so the temp and range-cache files were removed.
        assertEquals(1, dir.list().length);

        // without a callback the finished file is still renamed
        DownloadRequest quiet = request("/file", "t5", null);
        quiet.setFileName("quiet.bin");
        // The throwaway Recorder only feeds the predicate; the request itself has no callback.
        run(quiet, new Recorder(), p -> false, null);
        assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "quiet.bin").toPath()));
    }

    /** A file the server names lands in the save folder; a part that breaks off is reported and leaves no temp file. */
    @Test
    public void serverNamedFileAndBrokenPart() throws Exception {
        Recorder broken = new Recorder();
        DownloadRequest request = request("/broken/named/file", "t6", broken);
        // With no file name set, data.bin can only come from the server's header.
        request.setFileName(null);
        run(request, broken, p -> false, null);
        // The broken parts are reported as code -1, and data.bin is never reported as finished;
        // the save folder must then be empty.
        assertTrue(broken.done.toString(), !broken.done.isEmpty() && broken.done.get(0).startsWith("failure -1"));
        assertFalse(broken.done.toString(), broken.done.contains("data.bin"));
        assertEquals(0, dir.list().length);

        Recorder recorder = new Recorder();
        DownloadRequest named = request("/named/file", "t7", recorder);
        named.setFileName(null);
        run(named, recorder, p -> false, null);
        assertEquals("[data.bin]", recorder.done.toString());
        assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "data.bin").toPath()));
    }

    /** Pause once the first part is done, resume the others alone; cancel stops the calls, and a new start completes. */
    @Test
    public void pauseResumeAndCancel() throws Exception {
        Recorder recorder = new Recorder();
        DownloadRequest request = request("/slow/file", "t2", recorder);
        // Pauses through the shared request once the range cache shows the first part written.
        run(request, recorder, p -> firstPartDone(request),
                () -> request.setStatusCode(DownloadConstants.STATUS_PAUSED));
        // A pause reports neither success nor failure and leaves no final file.
        assertTrue(recorder.done.toString(), recorder.done.isEmpty());
        assertFalse(new File(dir, "data.bin").exists());

        request.setStatusCode(DownloadConstants.STATUS_DOWNLOADING);
        // Records progress at the pause; every value after the resume must be at least this.
        int paused = recorder.last();
        int before = recorder.progress.size();
        run(request, recorder, p -> false, null);
        // the finished first part is not asked for again (an empty range gets 416)
        assertEquals("[data.bin]", recorder.done.toString());
        // resumed from the recorded ranges, not from the start
        for (int p : recorder.progress.subList(before, recorder.progress.size())) {
            assertTrue(recorder.progress.toString(), p >= paused);
        }
        assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "data.bin").toPath()));

        // paused before the first part wrote a byte: the resume fetches it too
        Recorder early = new Recorder();
        DownloadRequest gated = request("/gate/file", "t4", early);
        gated.setFileName("gated.bin");
        // Pauses while the first part's reply is held, then opens the gate, so that part arrives
        // after the pause.
        run(gated, early, p -> gateReached.getCount() == 0, () -> {
            gated.setStatusCode(DownloadConstants.STATUS_PAUSED);
            gate.countDown();
        });
        gated.setStatusCode(DownloadConstants.STATUS_DOWNLOADING);
        run(gated, early, p -> false, null);
        assertEquals("[gated.bin]", early.done.toString());
        assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "gated.bin").toPath()));

        Recorder cancelled = new Recorder();
        DownloadRequest other = request("/slow/other", "t3", cancelled);
        other.setFileName("other.bin");
        // Cancels by task id from another MultiDownloadTask instance as soon as any progress is
        // seen.
        run(other, cancelled, p -> p > 0, () -> new MultiDownloadTask().cancel("t3"));
        assertTrue(cancelled.progress.toString(), cancelled.last() < 100);
        assertFalse(cancelled.done.contains("other.bin"));
        assertFalse(new File(dir, "other.bin").exists());

        Recorder again = new Recorder();
        other.setCallback(again);
        run(other, again, p -> false, null);
        assertEquals("other.bin", again.done.get(0));
    }
}
