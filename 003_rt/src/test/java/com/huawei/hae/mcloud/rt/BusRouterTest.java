package com.huawei.hae.mcloud.rt;

import static com.huawei.hae.mcloud.rt.BundleServerSupport.offMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.huawei.hae.mcloud.rt.async.InitRuntimeAsyncTask;
import com.huawei.hae.mcloud.rt.data.BundleType;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccessProviderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** MBusAccess's calls to an installed bundle the router finds (an app bundle in another package, bound over its binder). */
@RunWith(RobolectricTestRunner.class)
public class BusRouterTest {

    @Test
    public void installedBundleIsFoundThroughTheRouter() throws Exception {
        MCloudRunTime runtime = RuntimeStartTest.awaitRuntime();
        // The APK declares the alias "RemoteEcho" in package com.example.remote. Caching it is
        // what lets the router find that package when the alias is called.
        File apk = BundleServerSupport.bundle(Files.createTempDirectory("apk").toFile(), "remote.apk", "com.example.remote", 1,
                "RemoteEcho", BundleType.EXTERNAL.getIndex(), 0);
        InitRuntimeAsyncTask.createBundleCache(runtime, apk.getPath());
        // the other app's provider service: its providers, and Android's binding to it (here Robolectric's)
        BusAccessTest.Echo remote = new BusAccessTest.Echo();
        // Both aliases are served by the same Echo in this process. The binder returned below
        // reaches them as if they were in the other app.
        MBusAccessProviderService.registerServiceProvider("RemoteEcho", remote);
        MBusAccessProviderService.registerServiceProvider("Direct", remote);
        // The component must be the provider service in the bundle's own package, because that is
        // what the router binds. Any other package name gets no binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.example.remote", MBusAccessProviderService.class.getName()),
                new MBusAccessProviderService().onBind(null));

        final MBusAccess bus = MBusAccess.getInstance();
        // The synchronous call goes through offMain, so it is not made on the main thread.
        assertEquals("echo r", offMain(() -> bus.callServiceSync("RemoteEcho", "echo", "r")));
        assertTrue(bus.isBundleUsing("RemoteEcho"));
        // after a disconnect the next call finds and connects the bundle again
        bus.disConnectBundle("RemoteEcho");
        assertEquals("echo t", offMain(() -> bus.callServiceSync("RemoteEcho", "echo", "t")));
        // a bundle registered with its location
        bus.registerBundle("Direct", "bundle://remoteapp/Direct?package=com.example.remote");
        BusAccessTest.Got<Object> direct = new BusAccessTest.Got<Object>();
        bus.callServiceEx("Direct", "echo", direct, "s");
        // Each callback entry is {code, result}. A code of 0 means success.
        assertArrayEquals(new Object[]{0, "echo s"}, direct.settled().list.get(0));
        // a method that throws in the other app comes back as an invoke error
        BusAccessTest.Got<Object> failed = new BusAccessTest.Got<Object>();
        bus.callServiceEx("RemoteEcho", "fail", failed);
        // -201 is the invoke-error code for an exception thrown by the remote method.
        assertEquals(-201, failed.settled().list.get(0)[0]);
    }
}
