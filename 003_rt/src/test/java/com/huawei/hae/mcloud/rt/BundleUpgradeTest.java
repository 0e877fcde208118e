/*
 * Checks that upgradeBundle replaces an installed bundle with the newer one served by a local
 * bundle server, along two paths. When the bundle is not in use, version 2 replaces the installed
 * file at once, even when the stored download path points at an unreadable file, and an upgrade of
 * an unknown alias started meanwhile fails without disturbing it. When the bundle is registered on
 * the bus as in use, version 3 is downloaded and a notification is raised. Feeding the
 * notification intent's extras to DialogActivity.upgradeBundles only stages the file in the
 * upgrade folder; running InitRuntimeAsyncTask, as at the next start, installs it and empties the
 * staging slot.
 */
package com.huawei.hae.mcloud.rt;

import static com.huawei.hae.mcloud.rt.BundleServerSupport.idleUntil;
import static com.huawei.hae.mcloud.rt.BundleServerSupport.offMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.huawei.hae.mcloud.rt.activity.DialogActivity;
import com.huawei.hae.mcloud.rt.async.InitRuntimeAsyncTask;
import com.huawei.hae.mcloud.rt.helper.BundleVersionCheckHelper;
import com.huawei.hae.mcloud.rt.manager.BundleDataManager;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccessProviderService;
import com.huawei.hae.mcloud.rt.service.MCloudRunTimeBundleService;
import com.huawei.hae.mcloud.rt.service.MCloudRunTimeBundleServiceImpl;
import com.huawei.hae.mcloud.rt.utils.MCloudRunTimeFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;

/** Job 3: a newer bundle from the bundle server replaces the installed one, at once or at the next start. */
@RunWith(RobolectricTestRunner.class)
public class BundleUpgradeTest {

    @Test
    public void newerBundleReplacesTheInstalledOneAtOnceOrAtTheNextStart() throws Exception {
        final MCloudRunTime runtime = RuntimeStartTest.awaitRuntime();
        // The service implementation is taken straight from the provider registry, so its methods
        // run without the bus; the cast needs the registered provider to be this class.
        final MCloudRunTimeBundleServiceImpl service = (MCloudRunTimeBundleServiceImpl)
                MBusAccessProviderService.getServiceProvider(MCloudRunTimeBundleService.SERVICES_ALISA);
        final BundleDataManager bundles = runtime.getBundleDataManager();
        final File v1 = BundleServerSupport.bundle(Files.createTempDirectory("v1").toFile(), "demo.apk",
                "com.example.demo", 1, "DemoService", 2, 0);
        // v1 has the same package, alias and type as the served versions, with no padding.
        assertTrue(offMain(() -> service.installBundle(v1.getPath())));
        File served = Files.createTempDirectory("served").toFile();
        File v2 = BundleServerSupport.bundle(served, "demo.apk", "com.example.demo", 2, "DemoService", 2, 0);
        // At first the served folder holds only v2.
        BundleServerSupport.startServer(served);
        // Same file name as the served APKs, so each upgrade overwrites this file.
        File installed = new File(MCloudRunTimeFeature.getBundleFolder(runtime), "demo.apk");

        // not in use: replaced at once (a stored download that can't be read is fetched again; an upgrade of an alias
        // the server doesn't know, made meanwhile, fails alone); the other forms find the downloaded bundle the latest
        // and install it
        File broken = Files.write(Files.createTempFile("broken", ".apk"), new byte[] {1}).toFile();
        // The download record for DemoService points at a one-byte file, so the upgrade has to
        // download again instead of installing it.
        runtime.getSharedPreferences("mcloud_downloaded_bundle_share_preferences", Context.MODE_PRIVATE).edit()
                .putString("DemoService", broken.getPath()).commit();
        final boolean[] upgraded = new boolean[1];
        // A raw thread rather than offMain, so the test can start a second upgrade while this one
        // is still running.
        Thread demo = new Thread(() -> upgraded[0] = service.upgradeBundle("DemoService"));
        demo.start();
        // TIMED_WAITING is taken to mean the demo upgrade is waiting mid-way; a finished thread
        // also ends the wait.
        assertTrue(idleUntil(() -> demo.getState() == Thread.State.TIMED_WAITING || !demo.isAlive(), 10000));
        assertFalse(offMain(() -> service.upgradeBundle("NoSuchService")));
        // Up to 20 s for the demo upgrade to finish, and it must have returned true.
        assertTrue(idleUntil(() -> !demo.isAlive(), 20000) && upgraded[0]);
        assertEquals("2", bundles.getBundleByBundleAlias("DemoService").getBundleVersion());
        // Byte equality shows that the served v2 file, not the broken one, was installed.
        assertArrayEquals(Files.readAllBytes(v2.toPath()), Files.readAllBytes(installed.toPath()));
        // upgradeBundleByLogin finds nothing newer than version 2 yet still returns true.
        assertTrue(offMain(() -> service.upgradeBundleByLogin("DemoService")));
        assertEquals("2", bundles.getBundleByBundleAlias("DemoService").getBundleVersion());

        // in use: version 3 is downloaded and notified; upgrading as the notification's dialog does stages it in
        // the upgrade folder; the next start installs it
        MBusAccess.getInstance().registerBundle("DemoService",
                bundles.getBundleByBundleAlias("DemoService").buildActionURL("DemoService"));
        // v3 is packed under the same name, so the served folder now offers only version 3.
        assertTrue(v2.delete());
        // 1000 padding bytes make v3 differ from v2 in size too.
        File v3 = BundleServerSupport.bundle(served, "demo.apk", "com.example.demo", 3, "DemoService", 2, 1000);
        // With false, the upgrade goes through a notification rather than straight away.
        BundleVersionCheckHelper.setUpgradeBundleWithNoPopup(false);
        offMain(() -> {
            // Wrapped in offMain to keep the call off the main thread; the Callable returns null
            // because the method returns nothing.
            runtime.getBundleHelper().downloadUpgradedBundles(new String[] {"DemoService"});
            return null;
        });
        ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) runtime.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(idleUntil(() -> notifications.getNotification(1000) != null, 15000));
        // getSavedIntent recovers the Intent wrapped in the notification's PendingIntent.
        Intent intent = Shadows.shadowOf(notifications.getNotification(1000).contentIntent).getSavedIntent();
        assertArrayEquals(new String[] {"DemoService"}, intent.getStringArrayExtra("serviceAlias"));
        // Passes the alias and bundlePath extras as the notification's dialog would.
        DialogActivity.upgradeBundles(runtime, intent.getStringArrayExtra("serviceAlias"),
                intent.getStringArrayExtra("bundlePath"));
        final File staged = new File(MCloudRunTimeFeature.getBundleUpgradeFolder(runtime), "demo.apk");
        // Done once the staged file exists and the alias has left the global set of upgraded
        // bundles.
        assertTrue(idleUntil(() -> staged.isFile()
                && !runtime.getGlobalDataManager().containsUpgradedBundleSet("DemoService"), 10000));
        // Staging alone doesn't install: the bundle still reports version 2.
        assertEquals("2", bundles.getBundleByBundleAlias("DemoService").getBundleVersion());

        // Runs on the test thread, as at the next start, and installs the staged file before
        // returning.
        new InitRuntimeAsyncTask(runtime).run();
        assertEquals("3", bundles.getBundleByBundleAlias("DemoService").getBundleVersion());
        assertArrayEquals(Files.readAllBytes(v3.toPath()), Files.readAllBytes(installed.toPath()));
        // The staged copy is removed once it has been installed.
        assertFalse(staged.exists());
    }
}
