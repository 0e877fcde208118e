/*
 * Drives each kind of plug-in component through the host's container components in a single
 * Robolectric test. It installs the default plug-in, points its class loader at the test classes,
 * and declares a provider container. It then starts an activity, a service, a broadcast and a
 * provider query, checking PluginApk.events for lifecycle order and the manager's container maps
 * for bookkeeping. Later steps cover unknown intents, running out of containers and reusing them,
 * unbinding from another context, and per-plug-in preferences. The steps share the manager's state
 * and the events list, so their order matters, and events is cleared before each phase whose exact
 * event list is compared.
 */
package com.huawei.hae.mcloud.rt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.view.ViewGroup;

import com.huawei.hae.mcloud.rt.pluginloader.ApkPluginManager;
import com.huawei.hae.mcloud.rt.pluginloader.PluginContainerContentProvider;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.service.BundleContainers;
import com.huawei.hae.mcloud.rt.utils.ReflectUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PluginComponentsTest {
    /**
     * Binary-name prefix of the container classes: CONTAINERS +
     * "$ActivityContainer$ActivityContainer1" names the first standard activity container.
     */
    private static final String CONTAINERS = BundleContainers.class.getName();

    @Test
    public void runsPluginComponentsInContainers() throws Exception {
        MCloudRunTime runtime = RuntimeStartTest.awaitRuntime();
        Application app = RuntimeEnvironment.getApplication();
        ApkPluginManager manager = ApkPluginManager.getInstance();
        manager.startBundle(PluginApk.install(runtime).getPath(), null);
        ApkPluginManager.BundleInfo bundle = manager.getBundleFromPackageName(PluginApk.PKG);
        // Must come after startBundle and before any component is created. Without it, the
        // bundle's loader has only the manifest-only APK to load classes from.
        PluginApk.useTestClasses(bundle);
        PluginContainerContentProvider providerContainer = declareProviderContainer(runtime);

        // an activity, started by its action: a container is taken and creates the plug-in's activity
        assertTrue(PluginUtils.startActivity(runtime, new Intent(PluginApk.PKG + ".MAIN").putExtra("k", "v")));
        // Robolectric records the start instead of launching it, and what was recorded names the
        // container, not the plug-in's Main.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CONTAINERS + "$ActivityContainer$ActivityContainer1", started.getComponent().getClassName());
        // setup() runs create, start and resume on the container. That is when the plug-in's own
        // onCreate and onResume add their events.
        ActivityController<BundleContainers.ActivityContainer.ActivityContainer1> controller =
                Robolectric.buildActivity(BundleContainers.ActivityContainer.ActivityContainer1.class, started).setup();
        Activity container = controller.get();
        assertEquals(Arrays.asList("main created v", "main resumed"), PluginApk.events);
        // The tagged view's context is the only handle the test has on the plug-in activity
        // created inside the container.
        Activity plugin = (Activity) ((ViewGroup) container.findViewById(android.R.id.content)).getChildAt(0)
                .findViewWithTag("plugin-view").getContext();
        assertSame(container, ReflectUtils.getValue(plugin, "mParent"));
        ComponentName main = new ComponentName(PluginApk.PKG, PluginApk.N + "Main");
        // The map is keyed by the plug-in component and holds the container component that was
        // assigned to it.
        assertEquals(started.getComponent(), manager.mActivityContainerMap.get(main));
        // The container is finished before its lifecycle is ended. After destroy, the plug-in
        // activity has received onDestroy and the mapping for Main is gone.
        container.finish();
        controller.pause().stop().destroy();
        assertTrue(PluginApk.events.contains("main destroyed"));
        assertFalse(manager.mActivityContainerMap.containsKey(main));
        // singleInstance launch mode is served from the SG containers, and the first of them, SG1,
        // is assigned here.
        assertEquals(CONTAINERS + "$ActivityContainer$ActivityContainerSG1", manager.getBundleActivityIntent(
                new Intent().setClassName(PluginApk.PKG, PluginApk.N + "Single")).getComponent().getClassName());

        // a service by its action: start, bind and stop go to a service container, which runs the plug-in's service
        PluginApk.events.clear();
        // Returns the container's component, not the plug-in service's component. The
        // started-service intent recorded next is the one used later to build that container.
        ComponentName serviceContainer = PluginUtils.startService(runtime, new Intent(PluginApk.PKG + ".SERVICE").putExtra("k", "s"));
        assertEquals(CONTAINERS + "$ServiceContainer$ServiceContainer1", serviceContainer.getClassName());
        Intent startedService = shadowOf(app).getNextStartedService();
        ServiceConnection connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                PluginApk.events.add("connected " + name.getShortClassName());
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // A null binder is enough: Robolectric still delivers onServiceConnected, and that
        // callback is what adds the "connected" event.
        shadowOf(app).setComponentNameAndServiceForBindService(serviceContainer, null);
        assertTrue(PluginUtils.bindService(runtime, new Intent(PluginApk.PKG + ".SERVICE"), connection, Context.BIND_AUTO_CREATE));
        // Idling the main looper delivers the queued connection callback, so "connected" lands
        // before any service event.
        ShadowLooper.idleMainLooper();
        // The container is built from the recorded start intent. Its create, startCommand and bind
        // produce the plug-in service's "created", "started s" and "bound" events in that order.
        ServiceController<BundleContainers.ServiceContainer.ServiceContainer1> service = Robolectric.buildService(
                BundleContainers.ServiceContainer.ServiceContainer1.class, startedService).create().startCommand(0, 1).bind();
        assertTrue(PluginUtils.stopService(runtime, new Intent().setClassName(PluginApk.PKG, PluginApk.N + "Svc")));
        // Stopping by the plug-in's component name stops the container that serves it.
        assertEquals(serviceContainer, shadowOf(app).getNextStoppedService().getComponent());
        service.destroy();
        assertFalse(manager.mServiceContainerMap.containsKey(new ComponentName(PluginApk.PKG, PluginApk.N + "Svc")));
        // getShortClassName drops the host package from the container's class name, which leaves
        // the leading dot.
        assertEquals(Arrays.asList("connected .service.BundleContainers$ServiceContainer$ServiceContainer1",
                "service created", "service started s", "service bound", "service destroyed"), PluginApk.events);

        // a broadcast reaches the plug-in's receiver once (registered when the runtime cached the bundle)
        PluginApk.events.clear();
        // No receiver is registered in this test; delivery depends on the registration made when
        // the bundle was cached.
        runtime.sendBroadcast(new Intent(PluginApk.PKG + ".PING"));
        ShadowLooper.idleMainLooper();
        // A singleton list: the receiver ran exactly once, so it was not registered twice.
        assertEquals(Collections.singletonList("received " + PluginApk.PKG + ".PING"), PluginApk.events);

        // the provider container declared by the host for the plug-in's authority answers with the plug-in's provider
        assertSame(providerContainer, manager.getContentProvider(PluginApk.AUTHORITY));
        Cursor cursor = providerContainer.query(Uri.parse("content://" + PluginApk.AUTHORITY + "/items"), null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("/items", cursor.getString(0));
        // and the process's provider table now holds the plug-in's provider under its authority
        Object thread = ReflectionHelpers.callStaticMethod(Class.forName("android.app.ActivityThread"), "currentActivityThread");
        // Takes the first provider record in the process table, which here is expected to be the
        // one installed by declareProviderContainer.
        Object record = ((Map<?, ?>) ReflectUtils.getValue(thread, "mProviderMap")).values().iterator().next();
        assertTrue(ReflectUtils.getValue(record, "mLocalProvider") instanceof PluginApk.Provider);

        // error paths: an unknown component is not a plug-in's, and the intent is left as it was
        Intent unknown = new Intent(PluginApk.PKG + ".UNKNOWN");
        assertFalse(PluginUtils.startActivity(runtime, unknown));
        // When nothing matches, the very same intent instance is returned, not a copy.
        assertSame(unknown, manager.getBundleServiceIntent(unknown));
        assertNull(PluginUtils.startService(runtime, unknown));
        // The failed activity start recorded no container start.
        assertNull(shadowOf(app).getNextStartedActivity());
        // no free SingleInstance container: the default one is shared; released ones come back
        Set<String> held = new HashSet<String>();
        // Eleven requests for singleInstance containers: ten get distinct containers, and the
        // eleventh falls back to the shared default SG1. The set therefore still holds 10 names,
        // because SG1 was already one of the ten.
        for (int i = 0; i < 11; i++) {
            held.add(manager.findActivityContainer(PluginApk.PKG, "S" + i, ActivityInfo.LAUNCH_SINGLE_INSTANCE).getClassName());
        }
        assertEquals(10, held.size());
        // Asking again for S10 still gets the shared default SG1.
        assertEquals(CONTAINERS + "$ActivityContainer$ActivityContainerSG1",
                manager.findActivityContainer(PluginApk.PKG, "S10", ActivityInfo.LAUNCH_SINGLE_INSTANCE).getClassName());
        // Releases all eleven names, including S10, which held the shared default.
        for (int i = 0; i < 11; i++) {
            manager.recycleActivityContainer(PluginApk.PKG, "S" + i, false);
        }
        held.clear();
        // Ten fresh requests after the release again get ten distinct containers, which shows that
        // released containers return to the pool.
        for (int i = 0; i < 10; i++) {
            held.add(manager.findActivityContainer(PluginApk.PKG, "S" + i, ActivityInfo.LAUNCH_SINGLE_INSTANCE).getClassName());
        }
        assertEquals(10, held.size());
        // the last normal container (100) comes back as itself
        String holder = null;
        // Takes one normal container for each of A0..A99 and remembers which activity name got
        // Container100.
        for (int i = 0; i < 100; i++) {
            if (manager.findActivityContainer(PluginApk.PKG, "A" + i, ActivityInfo.LAUNCH_MULTIPLE).getClassName().endsWith("Container100")) {
                holder = "A" + i;
            }
        }
        // Only holder's container is released, so the following request for A100 is answered with
        // Container100.
        manager.recycleActivityContainer(PluginApk.PKG, holder, false);
        assertEquals(CONTAINERS + "$ActivityContainer$ActivityContainer100",
                manager.findActivityContainer(PluginApk.PKG, "A100", ActivityInfo.LAUNCH_MULTIPLE).getClassName());

        // a service bound from another context (such as an activity) is unbound from that context
        final List<ServiceConnection> unbound = new ArrayList<ServiceConnection>();
        // Overrides unbindService to record the connection instead of unbinding, so the test can
        // see which context the unbind reached.
        Context other = new ContextWrapper(app) {
            @Override
            public void unbindService(ServiceConnection conn) {
                unbound.add(conn);
            }
        };
        // Bound through other rather than the application, so the unbind must also go through
        // other for the list to hold the connection.
        assertTrue(PluginUtils.bindService(other, new Intent(PluginApk.PKG + ".SERVICE"), connection, Context.BIND_AUTO_CREATE));
        PluginUtils.unbindService(other, connection);
        assertEquals(Collections.singletonList(connection), unbound);

        // two plug-ins' preferences of one name are each plug-in's own
        manager.startBundle(PluginApk.install(runtime, "com.example.other", "PluginOther", "").getPath(), null);
        ApkPluginManager.BundleInfo second = manager.getBundleFromPackageName("com.example.other");
        PluginApk.useTestClasses(second);
        // Starts the second plug-in's application so that second.app is set before its preferences
        // are read.
        PluginUtils.launchApplication(app, second);
        // Same name and mode for both plug-ins, yet they get different SharedPreferences objects.
        assertNotSame(bundle.app.getSharedPreferences("prefs", 0), second.app.getSharedPreferences("prefs", 0));
    }

    /**
     * What Android does for a provider container in the host's manifest: lists it in the host's package and installs it
     * in the process. Done before the plug-in's application starts (which connects the container to the plug-in's provider).
     */
    private static PluginContainerContentProvider declareProviderContainer(Context host) throws Exception {
        // Builds the entry that a provider declared in the host's manifest would have: the
        // container class under the plug-in's authority, owned by the host package.
        ProviderInfo info = new ProviderInfo();
        info.name = PluginContainerContentProvider.class.getName();
        info.authority = PluginApk.AUTHORITY;
        info.packageName = host.getPackageName();
        info.applicationInfo = host.getApplicationInfo();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Lists the provider with the shadow package manager so that lookups for the authority
        // find it.
        shadowOf(pm).addOrUpdateProvider(info);
        Object thread = ReflectionHelpers.callStaticMethod(Class.forName("android.app.ActivityThread"), "currentActivityThread");
        // ActivityThread's installContentProviders is not public, so it is called by reflection.
        // It creates the provider and enters it in the process's provider table.
        ReflectionHelpers.callInstanceMethod(thread, "installContentProviders", ClassParameter.from(Context.class,
                RuntimeEnvironment.getApplication()), ClassParameter.from(List.class, Collections.singletonList(info)));
        // Returns whatever the manager now maps to the authority. The caller expects the container
        // that was just installed.
        return ApkPluginManager.getInstance().getContentProvider(PluginApk.AUTHORITY);
    }
}
