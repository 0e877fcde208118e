package com.huawei.hae.mcloud.rt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import com.huawei.hae.mcloud.rt.async.InitRuntimeAsyncTask;
import com.huawei.hae.mcloud.rt.businesscradle.CradleApplication;
import com.huawei.hae.mcloud.rt.data.BaseBundle;
import com.huawei.hae.mcloud.rt.data.BundleType;
import com.huawei.hae.mcloud.rt.helper.BundleVersionCheckHelper;
import com.huawei.hae.mcloud.rt.mbus.access.BundleInfoFactory;
import com.huawei.hae.mcloud.rt.mbus.access.LocalLibBundle;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.service.MCloudRunTimeBundleService;
import com.huawei.hae.mcloud.rt.utils.MCloudRunTimeFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks the start the manifest's application performs: runtime init, the bus, and installing
 * bundles from the upgrade folder and from assets.
 */
@RunWith(RobolectricTestRunner.class)
public class RuntimeStartTest {

    /** The runtime the manifest's application started, once its init task has built the bundle cache. */
    static MCloudRunTime awaitRuntime() throws InterruptedException {
        // The application the manifest starts is the runtime itself.
        MCloudRunTime runtime = (MCloudRunTime) PluginUtils.getApplication();
        // Waits at most 200 × 50 ms, 10 s. The runtime is returned even if the cache is
        // unfinished, so callers check the flags themselves.
        for (int i = 0; i < 200 && !runtime.getGlobalDataManager().isSynchronizedBundleCompleted(); i++) {
            Thread.sleep(50);
        }
        return runtime;
    }

    /** Packs a bundle file with aapt: a small manifest with the meta-data the runtime reads, titled "Demo". */
    static File makeBundle(File file, String pkg, int version, String type, String aliases, String... aaptArgs)
            throws Exception {
        // res sits in a fresh temp folder, and the manifest is written beside it in the parent
        // folder.
        File res = new File(Files.createTempDirectory("bundle").toFile(), "res");
        new File(res, "values").mkdirs();
        Files.write(new File(res, "values/strings.xml").toPath(),
                "<resources><string name=\"title\">Demo</string></resources>".getBytes(StandardCharsets.UTF_8));
        File manifest = new File(res.getParentFile(), "AndroidManifest.xml");
        // versionCode is the given number and versionName is "1." plus it. For example, 3 gives
        // code 3 and name "1.3".
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\" android:versionCode=\"" + version + "\" android:versionName=\"1." + version + "\">"
                + "<application android:label=\"@string/title\">"
                + "<meta-data android:name=\"com.huawei.hae.mcloud.BUNDLE_TYPE\" android:value=\"" + type + "\"/>"
                + "<meta-data android:name=\"com.huawei.hae.mcloud.SERVICES_ALIAS\" android:value=\"" + aliases + "\"/>"
                + "<meta-data android:name=\"com.huawei.hae.mcloud.SERVICE_PROVIDER\" android:value=\"" + pkg + ".Provider\"/>"
                + "</application></manifest>").getBytes(StandardCharsets.UTF_8));
        List<String> command = new ArrayList<String>(Arrays.asList("aapt", "package", "-f", "-M", manifest.getPath(),
                "-S", res.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", file.getPath()));
        // Extra arguments go after the output file, for example "-A folder" to pack an assets
        // folder.
        command.addAll(Arrays.asList(aaptArgs));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        return file;
    }

    @Test
    public void appFromManifestStartsRuntimeAndCachesBundles() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CradleApplication);
        MCloudRunTime runtime = awaitRuntime();
        assertTrue(runtime.getGlobalDataManager().isRuntimeInitFinished());
        assertTrue(runtime.getGlobalDataManager().isSynchronizedBundleCompleted());
        // the gateway host comes from the manifest's meta-data
        assertEquals("http://127.0.0.1:18080/mcloud/mag/free/bundleVersionCheck", MCloudRunTimeFeature.getBundleVersionCheckUrl());

        // the runtime's own service answers on the bus as a static bundle (sync calls are refused on the main thread)
        final Object[] result = new Object[1];
        // The bus refuses sync calls on the main thread, so the call runs on its own thread. An
        // exception is stored in place of the result, and the cast below then fails the test.
        Thread caller = new Thread() {
            @Override
            public void run() {
                try {
                    result[0] = MBusAccess.getInstance().callServiceSync(MCloudRunTimeBundleService.SERVICES_ALISA, "listBundles");
                } catch (Exception e) {
                    result[0] = e;
                }
            }
        };
        caller.start();
        caller.join(10000);
        assertArrayEquals(runtime.getBundleDataManager().listBundles(), (String[]) result[0]);

        // The init task installs bundles left in the upgrade folder and caches them. (Checked in the same test:
        // the program starts once per process, and a second start in this JVM would find the plug-in loader's
        // static container queues already full.)
        File apk = makeBundle(new File(MCloudRunTimeFeature.getBundleUpgradeFolder(runtime), "demo.apk"),
                "com.example.demo", 3, "LIB", "DemoService, OtherService");

        // The task is run directly on the test thread so its work is done when the assertions
        // follow.
        new InitRuntimeAsyncTask(runtime).run();

        BaseBundle bundle = runtime.getBundleDataManager().getBundleByBundleAlias("OtherService");
        assertEquals("com.example.demo", bundle.getPackageName());
        assertEquals(BundleType.LIB.getIndex(), bundle.getBundleType());
        assertEquals("3", bundle.getBundleVersion());
        File installed = new File(MCloudRunTimeFeature.getBundleFolder(runtime), "demo.apk");
        assertEquals(installed.getPath(), bundle.getBundleLocalPath());
        assertTrue(installed.isFile());
        // its action URL names an in-process bundle on the bus
        assertTrue(new BundleInfoFactory(runtime).createBundleInfo("DemoService", bundle.buildActionURL("DemoService"))
                instanceof LocalLibBundle);
        // it left the upgrade folder, so a later start does not install it again
        assertFalse(apk.exists());

        // Bundles shipped in assets/bundles (here a test-made asset set) are copied to the bundle folder and cached;
        // with automatic checks switched on, the start also checks the bundles' versions.
        File assets = new File(Files.createTempDirectory("assets").toFile(), "assets");
        new File(assets, "bundles").mkdirs();
        makeBundle(new File(assets, "bundles/shipped.apk"), "com.example.shipped", 1, "LIB", "ShippedService");
        // This bundle serves only as a container: its assets folder holds bundles/shipped.apk.
        File assetSet = makeBundle(new File(assets.getParentFile(), "assets.apk"), "com.example.assets", 1, "LIB", "",
                "-A", assets.getPath());
        AssetManager assetManager = runtime.getAndroidContext().getAssets();
        // Adding the set to the runtime's AssetManager is what lets the init task find
        // assets/bundles.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assetManager, assetSet.getPath());
        MCloudRunTimeFeature.mForceUseAssetBundle = true;
        runtime.getGlobalDataManager().setAutoDownloadAndCheckVersion(true);
        BundleVersionCheckHelper.setBundleCheckVersionByClient(true);
        final List<String[]> checks = new ArrayList<String[]>();
        BundleVersionCheckHelper.addVersionCheckCallback(new BundleVersionCheckHelper.VersionCheckCallback() {
            @Override
            public void onBundleVersionCheckResult(String[] bundles) {
                checks.add(bundles);
            }
        });

        new InitRuntimeAsyncTask(runtime).run();

        assertEquals("com.example.shipped",
                runtime.getBundleDataManager().getBundleByBundleAlias("ShippedService").getPackageName());
        assertTrue(new File(MCloudRunTimeFeature.getBundleFolder(runtime), "shipped.apk").isFile());
        // The version-check callback may come later on the main looper. It is idled for up to 10
        // s, and exactly one result is expected.
        BundleServerSupport.idleUntil(() -> !checks.isEmpty(), 10000);
        assertEquals(1, checks.size());
    }
}
