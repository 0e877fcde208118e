package com.huawei.hae.mcloud.rt;

import static com.huawei.hae.mcloud.rt.BaseBundlesTest.onWorker;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.huawei.hae.mcloud.rt.async.InitRuntimeAsyncTask;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccessProviderService;
import com.huawei.hae.mcloud.rt.mbus.access.MBusErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** MBusAccess's calls to an installed bundle the router finds (an app bundle in another package, bound over its binder). */
@RunWith(RobolectricTestRunner.class)
public class BusRouterTest {

    /** Builds a bundle APK with aapt from a manifest holding the given application meta-data. */
    static File buildApk(File apk, String packageName, String... nameValues) throws Exception {
        StringBuilder manifest = new StringBuilder("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + packageName + "\" android:versionCode=\"1\"><application>");
        for (int i = 0; i < nameValues.length; i += 2) {
            manifest.append("<meta-data android:name=\"").append(nameValues[i])
                    .append("\" android:value=\"").append(nameValues[i + 1]).append("\"/>");
        }
        File file = new File(Files.createTempDirectory("bundle").toFile(), "AndroidManifest.xml");
        Files.write(file.toPath(), manifest.append("</application></manifest>").toString().getBytes(StandardCharsets.UTF_8));
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", file.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        return apk;
    }

    @Test
    public void installedBundleIsFoundThroughTheRouter() throws Exception {
        MCloudRunTime runtime = RuntimeStartTest.awaitRuntime();
        File apk = buildApk(new File(Files.createTempDirectory("apk").toFile(), "remote.apk"), "com.example.remote",
                "com.huawei.hae.mcloud.BUNDLE_TYPE", "EXTERNAL", "com.huawei.hae.mcloud.SERVICES_ALIAS", "RemoteEcho");
        InitRuntimeAsyncTask.createBundleCache(runtime, apk.getPath());
        // the other app's provider service: its providers, and Android's binding to it (here Robolectric's)
        BusAccessTest.Echo remote = new BusAccessTest.Echo();
        MBusAccessProviderService.registerServiceProvider("RemoteEcho", remote);
        MBusAccessProviderService.registerServiceProvider("Direct", remote);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.example.remote", MBusAccessProviderService.class.getName()),
                new MBusAccessProviderService().onBind(null));

        final MBusAccess bus = MBusAccess.getInstance();
        assertEquals("echo r", onWorker(() -> bus.callServiceSync("RemoteEcho", "echo", "r")));
        assertTrue(bus.isBundleUsing("RemoteEcho"));
        // a bundle registered with its location
        bus.registerBundle("Direct", "bundle://remoteapp/Direct?package=com.example.remote");
        BusAccessTest.Got<Object> direct = new BusAccessTest.Got<Object>();
        bus.callServiceEx("Direct", "echo", direct, "s");
        assertArrayEquals(new Object[]{0, "echo s"}, direct.settled().list.get(0));
        // a method that throws in the other app comes back as an invoke error
        BusAccessTest.Got<Object> failed = new BusAccessTest.Got<Object>();
        bus.callServiceEx("RemoteEcho", "fail", failed);
        assertEquals(MBusErrorCode.ERROR_INVOKE_FAILED, failed.settled().list.get(0)[0]);
    }
}
