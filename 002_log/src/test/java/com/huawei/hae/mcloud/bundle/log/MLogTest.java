/*
 * Tests MLog writing into a temp directory set through setParentPath. Free space is faked with
 * ShadowStatFs before each init. Lines reach the files after the call, so waitFor re-reads every
 * file with the suffix until the text appears or about 5 seconds pass. MLog's level and default
 * handler are static, so tests restore them.
 */
package com.huawei.hae.mcloud.bundle.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MLogTest {

    private static File sDir;

    @BeforeClass
    public static void setUpClass() throws Exception {
        sDir = Files.createTempDirectory("mlog").toFile();
    }

    private static void init() {
        // Reports plenty of free blocks, so MLog.init sees room to write.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        MLog.setParentPath(sDir.getPath());
        MLog.init(RuntimeEnvironment.getApplication());
    }

    private static String readAll(String suffix) throws Exception {
        StringBuilder all = new StringBuilder();
        for (File f : sDir.listFiles()) {
            if (f.getName().endsWith(suffix)) {
                all.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            }
        }
        return all.toString();
    }

    private static String waitFor(String suffix, String text) throws Exception {
        // Tries at most 100 times, 50 ms apart, and then returns whatever is there, so a missing
        // line fails the assertion instead of hanging.
        for (int i = 0; i < 100 && !readAll(suffix).contains(text); i++) {
            Thread.sleep(50);
        }
        return readAll(suffix);
    }

    @Test
    public void lineIsWrittenAtItsLevelAndBelowLevelIsDropped() throws Exception {
        init();
        MLog.setLevel(MLog.DebugLevel.INFO);
        MLog.d("TagD", "debug line dropped");
        MLog.i("TagI", "hello log file");
        MLog.e("TagE", "error line", new IllegalStateException("boom"));
        // Waits for the last line written, the one containing "boom", before checking the earlier
        // ones.
        String log = waitFor(".mlog", "boom");
        // The level letter followed by "t" and the thread id, the same layout the crash file uses.
        assertTrue(log, log.contains(" I t"));
        assertTrue(log, log.contains("TagI hello log file"));
        assertTrue(log, log.contains("TagE error line java.lang.IllegalStateException: boom"));
        assertTrue(log, !log.contains("debug line dropped"));
        // Restores the static level so later tests also write debug lines.
        MLog.setLevel(MLog.DebugLevel.VERBOSE);
    }

    @Test
    public void writingFollowsFreeSpaceAsItChanges() throws Exception {
        init();
        // Zero free and available blocks make the next line be dropped.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);
        MLog.i("TagFull", "line while the card is full");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        MLog.i("TagFreed", "line after space was freed");
        String log = waitFor(".mlog", "line after space was freed");
        assertTrue(log, log.contains("TagFreed line after space was freed"));
        // The line written while no space was reported must not appear, even after space came
        // back.
        assertTrue(log, !log.contains("line while the card is full"));
    }

    @Test
    public void uncaughtExceptionEndsInCrashLogAndReachesPreviousHandler() throws Exception {
        init();
        // MLog.init is expected to install CrashHandler as the default handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        final Throwable[] handedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        // Calling init again makes CrashHandler save the lambda above as its previous handler.
        CrashHandler.getInstance().init();
        Thread thread = new Thread(() -> {
            throw new IllegalArgumentException("crash me");
        });
        thread.start();
        // CrashHandler writes on the crashing thread, so after join the file is complete and no
        // polling is needed.
        thread.join();
        String crash = readAll(" crash.mlog");
        assertTrue(crash, crash.contains("java.lang.IllegalArgumentException: crash me"));
        assertEquals("crash me", handedOn[0].getMessage());
    }
}
