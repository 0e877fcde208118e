/*
 * Hands a bundle install or uninstall to the system package installer and reports the outcome to
 * the runtime. onCreate picks the mode from the intent. With "bundle_path" it reads the package
 * name from the file and records whether that package is already installed; otherwise it
 * uninstalls the package named by "packageName". onActivityResult ignores resultCode and checks
 * what the package manager now reports for mPackageName. It then updates the bundle data manager,
 * and finishWith notifies observers and closes.
 */
package com.huawei.hae.mcloud.rt.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.data.BaseBundle;
import com.huawei.hae.mcloud.rt.helper.BundleHelper.BUNDLE_ACTION;

import java.io.File;

/**
 * 无界面Activity：通过系统安装/卸载外链bundle（extra "bundle_path" 安装，"packageName" 卸载），
 * 结果更新运行时的bundle缓存，并以 Object[]{BUNDLE_ACTION, BaseBundle} 通知BundleDataManager的观察者；
 * 用户未完成操作时为EXIT.
 */
public class MCloudRunTimeDimmyActivity extends Activity {

    /**
     * Request codes that tell onActivityResult which system screen returned.
     */
    private static final int REQUEST_INSTALL = 1;

    private static final int REQUEST_UNINSTALL = 2;

    private MCloudRunTime mApplication;

    private String mPackageName;

    /**
     * Whether the package existed before the installer ran, so a successful install reports
     * REPLACE instead of ADD.
     */
    private boolean mInstalledBefore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (MCloudRunTime) PluginUtils.getApplication();
        String bundlePath = getIntent().getStringExtra("bundle_path");
        if (bundlePath != null) {
            PackageInfo info = mApplication.getBundleHelper().getPackageInfo(bundlePath);
            // An unreadable bundle file is reported as EXIT with no bundle and no installer is
            // started.
            if (info == null) {
                finishWith(BUNDLE_ACTION.EXIT, null);
                return;
            }
            mPackageName = info.packageName;
            // Checked before the installer runs, because afterwards the package would be found
            // either way.
            mInstalledBefore = getInstalledPackage() != null;
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE, Uri.fromFile(new File(bundlePath)));
            // EXTRA_RETURN_RESULT asks the system installer to return to onActivityResult when it
            // is done.
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            startActivityForResult(intent, REQUEST_INSTALL);
        } else {
            // Without bundle_path, the intent is treated as an uninstall request.
            mPackageName = getIntent().getStringExtra("packageName");
            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.fromParts("package", mPackageName, null));
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            startActivityForResult(intent, REQUEST_UNINSTALL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The real package state is queried instead of trusting resultCode, so the reported action
        // follows what is installed now.
        PackageInfo installed = getInstalledPackage();
        if (requestCode == REQUEST_INSTALL) {
            // A non-null bundle is cached and reported as ADD, or as REPLACE if the package
            // existed before; otherwise the install is reported as EXIT.
            BaseBundle bundle = mApplication.getBundleDataManager().createBundle(installed, null);
            if (bundle != null) {
                mApplication.getBundleDataManager().addBundle(bundle);
                finishWith(mInstalledBefore ? BUNDLE_ACTION.REPLACE : BUNDLE_ACTION.ADD, bundle);
            } else {
                finishWith(BUNDLE_ACTION.EXIT, null);
            }
        } else {
            // Looked up before removal, so a DELETE notification still carries the removed bundle.
            BaseBundle bundle = mApplication.getBundleDataManager().getBundleByPackageName(mPackageName);
            if (installed == null) {
                mApplication.getBundleDataManager().removeBundle(mPackageName);
                finishWith(BUNDLE_ACTION.DELETE, bundle);
            } else {
                // The package is still installed, so the uninstall did not happen; EXIT carries
                // the cached bundle.
                finishWith(BUNDLE_ACTION.EXIT, bundle);
            }
        }
    }

    private PackageInfo getInstalledPackage() {
        try {
            return getPackageManager().getPackageInfo(mPackageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Observers are notified before finish(), on the thread that called this method.
     */
    private void finishWith(BUNDLE_ACTION action, BaseBundle bundle) {
        mApplication.getBundleDataManager().notifyBundleAction(action, bundle);
        finish();
    }
}
