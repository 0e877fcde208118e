package com.huawei.hae.mcloud.rt;

import static org.junit.Assert.assertTrue;

import com.huawei.hae.mcloud.rt.data.BaseBundle;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccessProviderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Starts the program the way Android does (its manifest's application, under Robolectric) and prints what the
 * runtime set up. Run: mvn -q -B -pl 003_rt test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        MCloudRunTime runtime = RuntimeStartTest.awaitRuntime();
        boolean finished = runtime.getGlobalDataManager().isRuntimeInitFinished()
                && runtime.getGlobalDataManager().isSynchronizedBundleCompleted();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("runtime: " + runtime.getClass().getName() + (finished ? " finished its init" : " did NOT finish its init"));
        for (BaseBundle bundle : runtime.getBundleDataManager().listAllBaseBundles()) {
            System.out.println("bundle: " + bundle.getPackageName() + " " + bundle.getBundleVersionName()
                    + " services " + Arrays.toString(bundle.getServicesAlias()) + " at " + bundle.getBundleLocalPath());
        }
        System.out.println("bundles: " + runtime.getBundleDataManager().listBundles().length);
        for (String alias : MBusAccessProviderService.listServiceProviders()) {
            System.out.println("provider: " + alias + " -> "
                    + MBusAccessProviderService.getServiceProvider(alias).getClass().getName()
                    + (MBusAccess.getInstance().isBundleUsing(alias) ? " (static bundle on the bus)" : ""));
        }
        assertTrue(finished);
    }
}
