/*
 * Checks the loader's proxies over system services: the package manager, notification, clipboard
 * and activity manager. For each proxy, recordSystem swaps the real service behind it for a
 * recorder that logs every call reaching it into systemCalls. The test can then see which calls
 * the proxy answers from the loaded plug-in and which it passes on, with what arguments. It also
 * checks a few loader lookups and that the system's exception reaches the caller. Last, it checks
 * that PermissionUtils sends granted and denied results to a listener. The runtime must be started
 * and the plug-in bundle loaded first, since the plug-in answers depend on it; systemCalls is
 * cleared between groups.
 */
package com.huawei.hae.mcloud.rt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.huawei.hae.mcloud.rt.pluginloader.ApkPluginManager;
import com.huawei.hae.mcloud.rt.pluginloader.ClipBoardManagerProxy;
import com.huawei.hae.mcloud.rt.pluginloader.Mercury;
import com.huawei.hae.mcloud.rt.pluginloader.MercuryActivity;
import com.huawei.hae.mcloud.rt.pluginloader.PackageManagerProxy;
import com.huawei.hae.mcloud.rt.service.BundleContainers;
import com.huawei.hae.mcloud.rt.utils.PermissionUtils;
import com.huawei.hae.mcloud.rt.utils.ReflectUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginProxiesTest {
    /**
     * Each call that reaches a recorder as "name [args]", or "name null" for no arguments; all
     * recorders append here in call order.
     */
    private final List<String> systemCalls = new ArrayList<String>();

    @Test
    public void proxiesRoutePluginCallsAndPermissionResultsReachListeners() throws Exception {
        MCloudRunTime runtime = RuntimeStartTest.awaitRuntime();
        Application app = RuntimeEnvironment.getApplication();
        ApkPluginManager manager = ApkPluginManager.getInstance();
        String apk = PluginApk.install(runtime).getPath();
        // Loads the plug-in in this process so the proxies below can answer from its package.
        manager.startBundle(apk, null);
        String host = app.getPackageName();

        // package manager: plug-in queries are answered from the plug-in (Robolectric has no "package" binder,
        // so the runtime's start could not make the proxy: one is made here over Robolectric's package manager)
        ShadowServiceManager.addBinderService("package", IPackageManager.class,
                (IPackageManager) ReflectionHelpers.callStaticMethod(ActivityThread.class, "getPackageManager"));
        // ReflectionHelpers calls the hidden static ActivityThread.getPackageManager to get the
        // binder registered just above, which this proxy is built over.
        Object pm = PackageManagerProxy.createPackageManager(app);
        recordSystem(pm);
        // The trailing 0L, 0 fill the flags and user parameters; call picks a method by name and
        // argument count alone, so the count must match the platform signature.
        assertEquals(apk, ((ApplicationInfo) call(pm, "getApplicationInfo", PluginApk.PKG, 0L, 0)).sourceDir);
        String main = PluginApk.N + "Main";
        assertEquals(main, ((ActivityInfo) call(pm, "getActivityInfo", new ComponentName(PluginApk.PKG, main), 0L, 0)).name);
        assertEquals(main, ((ResolveInfo) call(pm, "resolveIntent", new Intent(PluginApk.PKG + ".MAIN"), null, 0L, 0)).activityInfo.name);
        assertEquals(PluginApk.N + "Svc", ((ResolveInfo) call(pm, "resolveService", new Intent(PluginApk.PKG + ".SERVICE"), null, 0L, 0)).serviceInfo.name);
        assertEquals(PluginApk.N + "Provider", ((ProviderInfo) call(pm, "resolveContentProvider", PluginApk.AUTHORITY, 0L, 0)).name);
        // Nothing was recorded, so every plug-in query above was answered without reaching the
        // system.
        assertTrue(systemCalls.isEmpty());
        // the rest goes to the system, a plug-in's installer asked as the host's, the plug-ins' meta-data added to the host's
        call(pm, "getInstallerPackageName", PluginApk.PKG);
        call(pm, "getActivityInfo", new ComponentName(host, "Other"), 0L, 0);
        // The recorder answers with an empty PackageInfo whose meta-data bundle is empty, so
        // "PluginDemo" under the alias key can only come from the proxy adding it on the way back.
        assertEquals("PluginDemo", ((PackageInfo) call(pm, "getPackageInfo", host, (long) PackageManager.GET_META_DATA, 0))
                .applicationInfo.metaData.getString("com.huawei.hae.mcloud.SERVICES_ALIAS"));
        // 128 is PackageManager.GET_META_DATA passed as a long; the first entry shows the
        // plug-in's package replaced by the host's.
        assertEquals(Arrays.asList("getInstallerPackageName [" + host + "]",
                "getActivityInfo [ComponentInfo{" + host + "/Other}, 0, 0]", "getPackageInfo [" + host + ", 128, 0]"), systemCalls);
        // the loader's own lookups: a host activity, a plug-in activity by its component, a method with an int parameter
        String container = BundleContainers.ActivityContainer.ActivityContainer1.class.getName();
        assertEquals(container, manager.getActivityInfo(new ComponentName(host, container), 0).name);
        Mercury.getInstance().init(app);
        assertEquals(main, Mercury.getInstance().resolveActivityInfo(new Intent().setClassName(PluginApk.PKG, main)).name);
        // The boxed Integer argument must still find substring(int); "abc".substring(2) is "c".
        assertEquals("c", ReflectUtils.invoke("abc", "substring", 2));

        // notifications (installed): a plug-in's package becomes the host's
        systemCalls.clear();
        // sService is NotificationManager's static cached service, which holds the loader's proxy
        // once installed.
        Object notifications = ReflectUtils.getStaticValue(NotificationManager.class, "sService");
        recordSystem(notifications);
        call(notifications, "areNotificationsEnabledForPackage", PluginApk.PKG, 0);
        call(notifications, "getZenMode");
        // clipboard: the same for any installed plug-in's package
        Object clipboard = ClipBoardManagerProxy.createClipBoardManager();
        recordSystem(clipboard);
        call(clipboard, "getPrimaryClip", PluginApk.PKG, null, 0, 0);
        // activity manager (installed in ActivityManager's singleton, which Robolectric's getService() does not read):
        // a pending intent's plug-in activity is sent to its container
        Object am = ReflectUtils.getValue(ReflectUtils.getStaticValue(ActivityManager.class, "IActivityManagerSingleton"), "mInstance");
        recordSystem(am);
        Intent[] intents = {new Intent().setClassName(PluginApk.PKG, main)};
        // Arrays.toString(intents) in the expected list is built after this call, so it shows the
        // intent as the proxy left it, with its component now naming the container that
        // mActivityContainerMap holds for the main activity.
        call(am, "getIntentSender", 2, PluginApk.PKG, null, null, 0, intents, null, 0, null, 0);
        assertEquals(Arrays.asList("areNotificationsEnabledForPackage [" + host + ", 0]", "getZenMode null",
                "getPrimaryClip [" + host + ", null, 0, 0]",
                "getIntentSender [2, " + host + ", null, null, 0, " + Arrays.toString(intents) + ", null, 0, null, 0]"), systemCalls);
        assertEquals(manager.mActivityContainerMap.get(new ComponentName(PluginApk.PKG, main)), intents[0].getComponent());
        // the system's own error reaches the caller as it is
        try {
            // The recorder throws SecurityException for any call with a "denied" argument, before
            // recording it; Method.invoke wraps whatever escapes the proxy, so the cause is what
            // is checked.
            call(am, "checkPermission", "denied", 1, 2);
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof SecurityException);
        }

        // permissions: a granted request answers at once, a denied one when the activity gets the system's result
        final List<String> results = new ArrayList<String>();
        // Records each result as "code permission grant"; grant 0 is PERMISSION_GRANTED and -1
        // PERMISSION_DENIED.
        PermissionUtils.PermissionsResultListener listener = new PermissionUtils.PermissionsResultListener() {
            public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                results.add(requestCode + " " + permissions[0] + " " + grantResults[0]);
            }
        };
        Activity activity = Robolectric.buildActivity(MercuryActivity.class).setup().get();
        String[] camera = {"android.permission.CAMERA"};
        shadowOf(app).grantPermissions(camera);
        // With CAMERA granted, request 7 is expected to reach the listener at once, without a
        // request to the system.
        PermissionUtils.requestPermission(activity, 7, listener, camera);
        shadowOf(app).denyPermissions(camera);
        PermissionUtils.requestPermission(activity, 8, listener, camera);
        // Only the denied request 8 was sent to the system.
        assertEquals(8, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Handing the system's result to the activity reaches the listener and drops 8 from
        // mRequestCodeSet.
        activity.onRequestPermissionsResult(8, camera, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("7 " + camera[0] + " 0", "8 " + camera[0] + " -1"), results);
        assertFalse(PermissionUtils.mRequestCodeSet.contains(8));
    }

    /** Puts a recorder in place of the system service behind one of the loader's proxies. */
    private void recordSystem(Object proxy) throws Exception {
        // The proxy must be a java.lang.reflect.Proxy, or getInvocationHandler throws
        // IllegalArgumentException.
        InvocationHandler handler = Proxy.getInvocationHandler(proxy);
        for (Field field : handler.getClass().getDeclaredFields()) {
            // Each handler field whose name starts with "mDefault" is taken as the real service
            // and replaced; if none matches, calls keep going to the system.
            if (field.getName().startsWith("mDefault")) {
                field.setAccessible(true);
                // The recorder implements every interface of the proxy, so the handler can call it
                // as it did the real service.
                field.set(handler, Proxy.newProxyInstance(getClass().getClassLoader(), proxy.getClass().getInterfaces(),
                        new InvocationHandler() {
                            public Object invoke(Object p, Method method, Object[] args) {
                                if (args != null && Arrays.asList(args).contains("denied")) {
                                    throw new SecurityException("denied");
                                }
                                systemCalls.add(method.getName() + " " + (args == null ? null : Arrays.deepToString(args)));
                                Class<?> type = method.getReturnType();
                                // The PackageInfo gets a non-null applicationInfo and metaData so
                                // entries can be put into it.
                                if (type == PackageInfo.class) {
                                    PackageInfo info = new PackageInfo();
                                    info.applicationInfo = new ApplicationInfo();
                                    info.applicationInfo.metaData = new Bundle();
                                    return info;
                                }
                                // A proxy that returns null for a primitive return type throws
                                // NullPointerException, so boolean and int get false and 0; every
                                // other type gets null.
                                return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
                            }
                        }));
            }
        }
    }

    /**
     * Invokes the first method found on the proxy's interfaces with this name and argument count;
     * overloads with the same count are not told apart, and failures come wrapped in
     * InvocationTargetException.
     */
    private static Object call(Object proxy, String name, Object... args) throws Exception {
        for (Class<?> type : proxy.getClass().getInterfaces()) {
            for (Method method : type.getMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    return method.invoke(proxy, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
