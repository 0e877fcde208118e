/*
 * Checks that a plug-in marked for its own process is loaded through a process container. The test
 * builds Process1's container and the main container itself, and registers their binders as the
 * answers to the loader's binds. It then starts the bundle on a worker thread while pumping the
 * main looper so those binds arrive. Next it checks the process map, the plug-in service the
 * runtime holds, and how the plug-in's intents map onto that process's containers. Last, it stops
 * the bundle and fills every process container to see when one is handed out again. The state
 * checked lives in the ApkPluginManager singleton and PluginUtils, both shared across the JVM.
 */
package com.huawei.hae.mcloud.rt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.hae.mcloud.rt.pluginloader.ApkPluginManager;
import com.huawei.hae.mcloud.rt.pluginloader.MainContainerProcess;
import com.huawei.hae.mcloud.rt.pluginloader.services.IPluginService;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.service.BundleContainers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginProcessTest {
    /**
     * Binary name of the container holder; nested containers are compared as CONTAINERS plus
     * "$Process1$..." because getName joins nested classes with '$'.
     */
    private static final String CONTAINERS = BundleContainers.class.getName();

    @Test
    public void loadsIndependentProcessPluginThroughProcessContainer() throws Exception {
        MCloudRunTime runtime = RuntimeStartTest.awaitRuntime();
        final Application app = RuntimeEnvironment.getApplication();
        final String apk = PluginApk.install(runtime).getPath();
        final ApkPluginManager manager = ApkPluginManager.getInstance();
        // The test expects plug-in process mode to be off here, and on only after the last
        // container lookup at the end.
        assertFalse(PluginUtils.isPluginIndependentProcessMode());

        // the services the system would start for the loader's binds: Process1's container and the main container
        Intent toProcess = new Intent().putExtra("extra_package", PluginApk.PKG);
        ServiceController<BundleContainers.Process1.ProcessContainer> process =
                Robolectric.buildService(BundleContainers.Process1.ProcessContainer.class, toProcess).create();
        // The binder is kept so the service the runtime later holds can be checked to be this same
        // object.
        IBinder pluginService = process.get().onBind(toProcess);
        bindAnswers(app, new ComponentName(app, BundleContainers.Process1.ProcessContainer.class), pluginService);
        bindAnswers(app, new ComponentName(app, MainContainerProcess.class),
                Robolectric.buildService(MainContainerProcess.class).create().get().onBind(null));

        // startBundle waits for the binds (delivered on the main looper), so it runs beside it
        PluginUtils.registerIndependentProcess(PluginApk.PKG);
        // One-element array lets the anonymous thread hand back startBundle's result; it stays
        // null if the thread has not ended when the wait loop stops.
        final String[] started = new String[1];
        Thread thread = new Thread() {
            public void run() {
                started[0] = manager.startBundle(apk, null);
            }
        };
        thread.start();
        // Idles the main looper every 10 ms for at most 1000 rounds (about 10 s) until the worker
        // ends, so the queued bind callbacks run and startBundle can return.
        for (int i = 0; i < 1000 && thread.isAlive(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(PluginApk.PKG, started[0]);
        // The map holds the process number given to the package; 1 matches the Process1 container
        // whose binder was registered.
        assertEquals(Integer.valueOf(1), ApkPluginManager.mIndependentProcessMap.get(PluginApk.PKG));
        assertNotNull(manager.getMainService());
        assertNotNull(manager.getBundleFromPackageName(PluginApk.PKG));

        // in the plug-in's process the runtime holds that process's plug-in service, which resolves the plug-in's intents
        IPluginService inProcess = manager.getPluginService("");
        assertSame(pluginService, inProcess.asBinder());
        assertEquals(PluginApk.N + "Svc", inProcess.resolveIntent(new Intent(PluginApk.PKG + ".SERVICE")).getComponent().getClassName());
        // its components get the containers of its process, through the main container
        assertEquals(CONTAINERS + "$Process1$ActivityContainerSG1", manager.getBundleActivityIntent(
                new Intent().setClassName(PluginApk.PKG, PluginApk.N + "Single")).getComponent().getClassName());
        assertEquals(CONTAINERS + "$Process1$ServiceContainer1", manager.getBundleServiceIntent(
                new Intent(PluginApk.PKG + ".SERVICE")).getComponent().getClassName());

        // stop: unloaded, and the process container is given back when its service goes
        manager.stopBundle(PluginApk.PKG);
        assertNull(manager.getBundleFromPackageName(PluginApk.PKG));
        process.destroy();
        // The package's entry is checked only after the process container's service is destroyed.
        assertFalse(ApkPluginManager.mIndependentProcessMap.containsKey(PluginApk.PKG));

        // no free process container: once all are taken, only those whose process "<package>:pN" is gone come back
        List<RunningAppProcessInfo> running = new ArrayList<RunningAppProcessInfo>();
        // Twenty requests are each expected to get a container; the matching running entries
        // "<host>:p1".."<host>:p20" with pids 101..120 make every container's process look alive.
        for (int i = 1; i <= 20; i++) {
            assertNotNull(manager.findProcessContainer("plugin" + i));
            running.add(new RunningAppProcessInfo(app.getPackageName() + ":p" + i, 100 + i, null));
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(running);
        // With every container taken and each process still listed, a 21st request gets null.
        assertNull(manager.findProcessContainer("plugin21"));
        // Index 6 is the seventh entry, ":p7", so its process now counts as gone and Process7's
        // container is the one expected back; the re-added ":p1" carries this process's own pid.
        running.remove(6);
        running.add(new RunningAppProcessInfo(app.getPackageName() + ":p1", android.os.Process.myPid(), null));
        shadowOf(am).setProcesses(running);
        assertEquals(CONTAINERS + "$Process7$ProcessContainer", manager.findProcessContainer("plugin21").getClassName());
        // and this process now runs as a plug-in process
        assertTrue(PluginUtils.isPluginIndependentProcessMode());
    }

    /**
     * Makes a bindService for an intent naming this component connect to the given binder, in
     * place of the system starting the service.
     */
    private static void bindAnswers(Application app, ComponentName service, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service), service, binder);
    }
}
