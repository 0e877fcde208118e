/*
 * Loads the default plug-in and checks what the manager took from its manifest: package, alias,
 * version, resources, meta-data, components and launch mode. It also checks the smart-load record
 * written by the start. Then it removes the bundle and checks that a missing APK yields nothing
 * from startBundle, loadBundle or buildPackageAndResolverInfo, leaving the installed list empty.
 */
package com.huawei.hae.mcloud.rt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.huawei.hae.mcloud.rt.pluginloader.ApkPluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PluginLoadTest {

    @Test
    public void loadsPluginFromRuntime() throws Exception {
        MCloudRunTime runtime = RuntimeStartTest.awaitRuntime();
        File apk = PluginApk.install(runtime);
        ApkPluginManager manager = ApkPluginManager.getInstance();

        // startBundle returns the loaded package name on success and null for a missing file, as
        // checked further down.
        assertEquals(PluginApk.PKG, manager.startBundle(apk.getPath(), null));
        ApkPluginManager.BundleInfo bundle = manager.getBundleFromPackageName(PluginApk.PKG);
        // The one installed bundle is the same object returned by lookups by package name and by
        // alias.
        assertEquals(Collections.singletonList(bundle), manager.getInstalledBundles());
        assertSame(bundle, manager.getBundleFromAliasName("PluginDemo"));
        assertEquals(3, bundle.versionCode);
        assertEquals("1.3", bundle.versionName);
        assertNotNull(bundle.resources);
        assertEquals("PluginDemo", bundle.packageInfo.applicationInfo.metaData.getString("com.huawei.hae.mcloud.SERVICES_ALIAS"));
        assertComponents(bundle);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_INSTANCE, manager.getActivityLaunchMode(PluginApk.PKG, PluginApk.N + "Single"));
        // mProvider maps an authority to its provider info, and the name in that info is the
        // manifest's class name.
        assertEquals(PluginApk.N + "Provider", bundle.mProvider.get(PluginApk.AUTHORITY).name);

        // smart load: the start recorded "Root -> PluginDemo" for the next start's preloads
        File record = new File(runtime.getDir("smart_load", 0), "smart_load.info");
        // The record is a Java-serialised map from a caller to a map of alias to count. After one
        // start, "Root" maps PluginDemo to 1.
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(record));
        assertEquals(Collections.singletonMap("PluginDemo", 1), ((Map<?, ?>) in.readObject()).get("Root"));
        in.close();

        manager.removeBundle(PluginApk.PKG);
        assertNull(manager.getBundleFromPackageName(PluginApk.PKG));
        assertTrue(manager.getInstalledBundles().isEmpty());

        // error paths: a missing APK loads nothing
        String missing = new File(apk.getParent(), "missing.apk").getPath();
        assertNull(manager.startBundle(missing, null));
        assertNull(manager.loadBundle("com.example.missing", missing, null));
        // Reuses the removed bundle's info object, and the method reports failure with false.
        assertFalse(manager.buildPackageAndResolverInfo(bundle, missing));
        assertTrue(manager.getInstalledBundles().isEmpty());
    }

    private static void assertComponents(ApkPluginManager.BundleInfo bundle) {
        // Each component is declared with exactly one intent filter, and the first action of that
        // filter is checked.
        assertEquals(PluginApk.PKG + ".MAIN", only(bundle.mActivity.get(PluginApk.N + "Main")).filter.getAction(0));
        assertEquals(PluginApk.PKG + ".SERVICE", only(bundle.mService.get(PluginApk.N + "Svc")).filter.getAction(0));
        assertEquals(PluginApk.PKG + ".PING", only(bundle.mReceiver.get(PluginApk.N + "Receiver")).filter.getAction(0));
    }

    /**
     * Asserts exactly one entry, so a component that was missing or registered twice fails here.
     */
    private static ResolveInfo only(List<ResolveInfo> list) {
        assertEquals(1, list.size());
        return list.get(0);
    }
}
