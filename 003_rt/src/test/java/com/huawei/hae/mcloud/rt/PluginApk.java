/*
 * Builds a throwaway plug-in APK for the tests and supplies the component classes its manifest
 * names. install writes a manifest, packs it with aapt into the runtime's upgrade folder, runs the
 * init task on the calling thread, and returns the path the bundle is expected at in the bundle
 * folder. After the manager has loaded the bundle, useTestClasses must be called on it so that the
 * component names can be resolved. Each component appends to the shared events list, which tests
 * read to check lifecycle order and clear between phases.
 */
package com.huawei.hae.mcloud.rt;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;

import com.huawei.hae.mcloud.rt.pluginloader.ApkPluginManager;
import com.huawei.hae.mcloud.rt.async.InitRuntimeAsyncTask;
import com.huawei.hae.mcloud.rt.utils.MCloudRunTimeFeature;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A plug-in APK made with aapt (manifest only: a JVM can't load classes.dex), and its components. The components are
 * test classes, which the plug-in's class loader finds through its parent (see {@link #useTestClasses}).
 */
public class PluginApk {
    public static final String PKG = "com.example.plugin";
    public static final String AUTHORITY = "com.example.plugin.provider";
    /**
     * Prefix of each nested component's binary name: N + "Main" names PluginApk$Main. The manifest
     * uses these names, so they resolve only through a loader that can see this test class.
     */
    static final String N = PluginApk.class.getName() + "$";
    /**
     * Static and unsynchronised, so entries build up across everything that runs in one JVM until
     * a caller clears them.
     */
    public static final List<String> events = new ArrayList<String>();

    /** Builds the plug-in APK and installs it the runtime's way (upgrade folder, then the init task). */
    public static File install(MCloudRunTime runtime) throws Exception {
        // The default plug-in declares one component of each kind. Every intent action starts with
        // PKG (PKG + ".MAIN" for Main, for example), and Single is the only singleInstance
        // activity.
        return install(runtime, PKG, "PluginDemo", "<activity android:name=\"" + N + "Main\"><intent-filter><action android:name=\"" + PKG + ".MAIN\"/>"
                + "<category android:name=\"android.intent.category.DEFAULT\"/></intent-filter></activity>"
                + "<activity android:name=\"" + N + "Single\" android:launchMode=\"singleInstance\"/>"
                + "<service android:name=\"" + N + "Svc\"><intent-filter><action android:name=\"" + PKG + ".SERVICE\"/>"
                + "</intent-filter></service>"
                + "<receiver android:name=\"" + N + "Receiver\"><intent-filter><action android:name=\"" + PKG + ".PING\"/>"
                + "</intent-filter></receiver>"
                + "<provider android:name=\"" + N + "Provider\" android:authorities=\"" + AUTHORITY + "\"/>");
    }

    /** A plug-in of the given package and alias whose application holds the given components. */
    public static File install(MCloudRunTime runtime, String pkg, String alias, String components) throws Exception {
        File manifest = new File(Files.createTempDirectory("plugin").toFile(), "AndroidManifest.xml");
        // versionCode 3 and versionName "1.3" are the values PluginLoadTest expects. The alias
        // goes into application meta-data under SERVICES_ALIAS, which is where the loaded bundle's
        // packageInfo later shows it.
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\" android:versionCode=\"3\" android:versionName=\"1.3\"><application>"
                + "<meta-data android:name=\"com.huawei.hae.mcloud.BUNDLE_TYPE\" android:value=\"INTERNAL\"/>"
                + "<meta-data android:name=\"com.huawei.hae.mcloud.SERVICES_ALIAS\" android:value=\"" + alias + "\"/>"
                + components + "</application></manifest>").getBytes(StandardCharsets.UTF_8));
        // The file name is the last package segment plus ".apk": com.example.plugin gives
        // plugin.apk. The same name is used in the upgrade folder and in the returned
        // bundle-folder path.
        String name = pkg.substring(pkg.lastIndexOf('.') + 1) + ".apk";
        File apk = new File(MCloudRunTimeFeature.getBundleUpgradeFolder(runtime), name);
        // The -I framework resource APK at a fixed host path lets aapt resolve the android:
        // attributes. aapt must be on the PATH for the build to run.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        // A non-zero exit means no APK was written, so the test stops here instead of failing
        // later during the load.
        assertEquals(0, aapt.waitFor());
        new InitRuntimeAsyncTask(runtime).run();
        return new File(MCloudRunTimeFeature.getBundleFolder(runtime), name);
    }

    /** On a device the plug-in's classes come from its dex; here from the test's class loader. */
    public static void useTestClasses(ApkPluginManager.BundleInfo bundle) {
        // The dex path is the manifest-only APK, so it provides no classes. Class lookups go to
        // the parent, the test's loader, which is how names like N + "Main" resolve. The bundle
        // file's folder is the output directory, and there is no native library path.
        bundle.dexClassLoader = new DexClassLoader(bundle.bundleFile.getPath(), bundle.bundleFile.getParent(), null,
                PluginApk.class.getClassLoader());
    }

    public static class Main extends Activity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // Records the "k" extra so a test can see that the launch intent reached the plug-in.
            // With no extra set, the event reads "main created null".
            events.add("main created " + getIntent().getStringExtra("k"));
            TextView view = new TextView(this);
            // The tag lets a test find this view inside the container's content view and reach the
            // plug-in activity through the view's context.
            view.setTag("plugin-view");
            setContentView(view);
        }

        @Override
        protected void onResume() {
            super.onResume();
            events.add("main resumed");
        }

        @Override
        protected void onDestroy() {
            events.add("main destroyed");
            super.onDestroy();
        }
    }

    /**
     * Has no body: only its singleInstance launch mode in the manifest is used.
     */
    public static class Single extends Activity {
    }

    public static class Svc extends Service {
        @Override
        public void onCreate() {
            events.add("service created");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            events.add("service started " + intent.getStringExtra("k"));
            return START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            events.add("service bound");
            // A plain Binder is enough, because the tests only check that a connection callback
            // arrives.
            return new Binder();
        }

        @Override
        public void onDestroy() {
            events.add("service destroyed");
        }
    }

    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            events.add("received " + intent.getAction());
        }
    }

    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports that the provider started.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"path"});
            cursor.addRow(new Object[] {uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
