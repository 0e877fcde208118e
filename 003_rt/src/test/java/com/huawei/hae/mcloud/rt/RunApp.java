/*
 * Works on the runtime the manifest's application started, waiting for it through
 * RuntimeStartTest.awaitRuntime, then runs it against the local bundle server. The bundle list
 * request and each upgrade go through BundleServerSupport.offMain, with the upgrade done by the
 * runtime's own bundle service taken from the bus. After the server stops, it prints what the
 * runtime then holds: its cached bundles and the bus's service providers. The only assertion, that
 * init finished, comes last so the printout appears either way.
 */
package com.huawei.hae.mcloud.rt;

import static org.junit.Assert.assertTrue;

import com.huawei.hae.mcloud.bundleserver.BundleServer;
import com.huawei.hae.mcloud.rt.data.BaseBundle;
import com.huawei.hae.mcloud.rt.helper.VersionHelper;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccessProviderService;
import com.huawei.hae.mcloud.rt.service.MCloudRunTimeBundleService;
import com.huawei.hae.mcloud.rt.service.MCloudRunTimeBundleServiceImpl;
import com.huawei.hae.mcloud.rt.utils.MCloudRunTimeFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the program the way Android does (its manifest's application, under Robolectric) and prints what the
 * runtime set up. It starts the bundle server stand-in on 127.0.0.1 (serving the folder given by -Dbundles=..., else
 * one demo bundle packed here), points the runtime at it, lists the server's bundles and upgrades each from it.
 * Run: mvn -q -B -pl 003_rt test -Dtest=RunApp [-Dbundles=folder]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        MCloudRunTime runtime = RuntimeStartTest.awaitRuntime();
        // Both init flags are read once, before anything else runs, and the result is asserted
        // only at the end.
        boolean finished = runtime.getGlobalDataManager().isRuntimeInitFinished()
                && runtime.getGlobalDataManager().isSynchronizedBundleCompleted();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("runtime: " + runtime.getClass().getName() + (finished ? " finished its init" : " did NOT finish its init"));
        // The property is read twice; when absent, a fresh temporary folder is used and gets one
        // packed demo bundle.
        File folder = System.getProperty("bundles") != null ? new File(System.getProperty("bundles"))
                : Files.createTempDirectory("bundles").toFile();
        if (System.getProperty("bundles") == null) {
            BundleServerSupport.bundle(folder, "demo.apk", "com.example.demo", 2, "DemoService", 2, 0);
        }
        BundleServer server = BundleServerSupport.startServer(folder);
        System.out.println("bundle server: " + MCloudRunTimeFeature.mHostUrl + " serving " + folder.getAbsolutePath());
        final Map<String, String> params = new HashMap<String, String>();
        params.put(VersionHelper.PARAM_APP_ALIAS_NAME, runtime.getPackageName());
        params.put(VersionHelper.PARAM_REQ_STORE_TYPE, "3");
        // The provider is cast to the implementation class, so a different class under this alias
        // fails here with ClassCastException.
        final MCloudRunTimeBundleServiceImpl service = (MCloudRunTimeBundleServiceImpl)
                MBusAccessProviderService.getServiceProvider(MCloudRunTimeBundleService.SERVICES_ALISA);
        // The list request goes through offMain, whose returned value becomes the list.
        List<VersionHelper.BundleVersionInfo> list = BundleServerSupport.offMain(() -> VersionHelper.getBundleList(params));
        // A null list is treated as no server bundles.
        for (final VersionHelper.BundleVersionInfo info : list == null ? Arrays.<VersionHelper.BundleVersionInfo>asList() : list) {
            System.out.println("server bundle: " + info.aliasName + " " + info.pkgName + " " + info.verName
                    + " upgraded: " + BundleServerSupport.offMain(() -> service.upgradeBundle(info.aliasName)));
        }
        // The server is stopped first, so the listing below comes from the runtime's own data
        // only.
        server.stop();
        for (BaseBundle bundle : runtime.getBundleDataManager().listAllBaseBundles()) {
            System.out.println("bundle: " + bundle.getPackageName() + " " + bundle.getBundleVersionName()
                    + " services " + Arrays.toString(bundle.getServicesAlias()) + " at " + bundle.getBundleLocalPath());
        }
        System.out.println("bundles: " + runtime.getBundleDataManager().listBundles().length);
        for (String alias : MBusAccessProviderService.listServiceProviders()) {
            // The mark shows aliases that MBusAccess reports as in use by a bundle.
            System.out.println("provider: " + alias + " -> "
                    + MBusAccessProviderService.getServiceProvider(alias).getClass().getName()
                    + (MBusAccess.getInstance().isBundleUsing(alias) ? " (static bundle on the bus)" : ""));
        }
        assertTrue(finished);
    }
}
