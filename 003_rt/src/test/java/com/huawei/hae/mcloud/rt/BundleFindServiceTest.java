/*
 * Checks findService for aliases that are not installed. With auto download on and wifi connected,
 * it downloads the bundle from a local server while a progress notification shows. It then
 * installs the bundle into the bundle folder and reports code 0 with the bundle's action URL. A
 * base bundle alias, an empty action URL, no network and a stopped server each report -101,
 * download nothing and leave no notification.
 */
package com.huawei.hae.mcloud.rt;

import static com.huawei.hae.mcloud.rt.BundleServerSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.hae.mcloud.bundleserver.BundleServer;
import com.huawei.hae.mcloud.rt.data.BaseBundle;
import com.huawei.hae.mcloud.rt.helper.BundleServiceFindHelper;
import com.huawei.hae.mcloud.rt.mbus.mbusrouter.service.IBusRouterCallback;
import com.huawei.hae.mcloud.rt.utils.MCloudRunTimeFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;

/** Job 4: a service not installed is downloaded from the bundle server and installed; then the refusals. */
@RunWith(RobolectricTestRunner.class)
public class BundleFindServiceTest {

    /**
     * Fields are volatile because findService reports on another thread while the test thread
     * polls them. code stays null until the callback runs.
     */
    static class Found extends IBusRouterCallback.Stub {
        volatile String url;
        volatile Integer code;

        @Override
        public void onFindServiceResult(String actionUrl, int error) {
            url = actionUrl;
            code = error;
        }
    }

    /**
     * Runs findService on its own thread and waits up to 15 s for the callback.
     */
    private static Found find(final MCloudRunTime runtime, final String alias) throws InterruptedException {
        final Found found = new Found();
        new Thread(() -> BundleServiceFindHelper.findService(runtime, alias, true, found)).start();
        assertTrue(idleUntil(() -> found.code != null, 15000));
        return found;
    }

    @Test
    public void missingServiceIsDownloadedAndInstalledBaseBundlesNever() throws Exception {
        final MCloudRunTime runtime = RuntimeStartTest.awaitRuntime();
        File served = Files.createTempDirectory("served").toFile();
        BundleServerSupport.bundle(served, "demo.apk", "com.example.demo", 1, "DemoService", 2, 0);
        BundleServerSupport.bundle(served, "net.apk", "com.example.net", 1, "NetworkBundle", 2, 0);
        BundleServerSupport.bundle(served, "other.apk", "com.example.other", 1, "OtherService", 2, 0);
        BundleServer server = BundleServerSupport.startServer(served);
        // Auto download must be on for the missing service to be fetched at all.
        runtime.getGlobalDataManager().setAutoDownloadAndCheckVersion(true);
        ConnectivityManager connectivity = (ConnectivityManager) runtime.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected wifi network, so NetworkUtils.isNetworkAvailable and isWifi both return
        // true.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) runtime.getSystemService(Context.NOTIFICATION_SERVICE));

        // downloaded with its notification showing (the download ends on the main looper, not run yet), installed
        final Found found = new Found();
        new Thread(() -> BundleServiceFindHelper.findService(runtime, "DemoService", true, found)).start();
        // Polls for up to 500 × 20 ms = 10 s until the download notification appears, before the
        // main looper finishes the download.
        for (int i = 0; i < 500 && notifications.size() == 0; i++) {
            Thread.sleep(20);
        }
        // get(0) throws if no notification appeared within the polling time.
        Notification shown = notifications.getAllNotifications().get(0);
        // The title is "Download " followed by the alias, and the first progress text is "0%".
        assertEquals("Download DemoService", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("0%", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(idleUntil(() -> found.code != null, 15000));
        BaseBundle bundle = runtime.getBundleDataManager().getBundleByBundleAlias("DemoService");
        assertEquals(0, (int) found.code);
        assertEquals(bundle.buildActionURL("DemoService"), found.url);
        // The installed bundle lives in the bundle folder, not the download folder it was fetched
        // into.
        assertEquals(new File(MCloudRunTimeFeature.getBundleFolder(runtime), "demo.apk").getPath(),
                bundle.getBundleLocalPath());
        // The notification is removed once the download ends.
        assertEquals(0, notifications.size());

        // never downloaded: base bundles, empty aliases; nor without network
        File downloads = new File(MCloudRunTimeFeature.getBundleDownloadFolder(runtime));
        // NetworkBundle is served like the others but is a base bundle, so it must not be
        // downloaded.
        assertEquals(-101, (int) find(runtime, "NetworkBundle").code);
        Found empty = new Found();
        // Called on the test thread: an empty action URL fails without any download.
        BundleServiceFindHelper.processActionURLFromWebServer(runtime, "", empty);
        assertEquals(-101, (int) empty.code);
        // A null active network makes OtherService fail before any download starts.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(-101, (int) find(runtime, "OtherService").code);
        assertFalse(new File(downloads, "net.apk").exists() || new File(downloads, "other.apk").exists());
        // server down: not found
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The network is restored first, so the -101 below can only come from the stopped server.
        server.stop();
        Found down = find(runtime, "OtherService");
        assertEquals(-101, (int) down.code);
        assertNull(down.url);
        assertEquals(0, notifications.size());
    }
}
