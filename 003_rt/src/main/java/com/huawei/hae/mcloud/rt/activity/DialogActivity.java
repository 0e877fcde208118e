/*
 * Shows one confirmation dialog chosen by the launching intent's extras, turns the user's answer
 * into background work, then finishes itself. onCreate builds the message from the joined aliases
 * and wires the buttons. OK either starts a download, installs through upgradeBundles, or
 * continues a pending service lookup through answerDownloadWarning. Both the Cancel button and the
 * back key end in the cancel listener. mAnswered is shared by the OK handler and the cancel
 * listener, so a lookup is reported as declined only while no answer has been recorded. All the
 * real work runs on new threads, so the dialog can close at once.
 */
package com.huawei.hae.mcloud.rt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.helper.BundleServiceFindHelper;
import com.huawei.hae.mcloud.rt.mbus.mbusrouter.service.IBusRouterCallback;
import com.huawei.hae.mcloud.rt.service.MCloudRunTimeBundleServiceImpl;

/**
 * 运行时的提示框Activity。extras：
 * <ul>
 * <li>serviceAlias（String[]）、upgrade=false：有新版本，确认后下载</li>
 * <li>serviceAlias、bundlePath（String[]）、upgrade=true：已下载，确认后安装</li>
 * <li>downloadWarning=true、serviceAlias、forceInstall、callback（IBusRouterCallback）：非wifi下确认后下载，取消则回调找不到</li>
 * </ul>
 */
public class DialogActivity extends Activity {

    /**
     * Runtime application taken from PluginUtils in onCreate; the threads started below keep using
     * it after finish() has been called.
     */
    private MCloudRunTime mApplication;

    /**
     * Set to true by the OK handler and by the cancel listener; while it is still false, a cancel
     * in download-warning mode reports the refusal through the callback.
     */
    private boolean mAnswered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (MCloudRunTime) PluginUtils.getApplication();
        final String[] aliases = getIntent().getStringArrayExtra("serviceAlias");
        // Without aliases there is nothing to ask about, so the activity closes without a dialog;
        // the aliases[0] reads in the listeners depend on this check.
        if (aliases == null || aliases.length == 0) {
            finish();
            return;
        }
        // Aliases joined for display, e.g. {"mail", "calendar"} gives "mail,calendar".
        final String names = TextUtils.join(",", aliases);
        // Both flags default to false when the extra is absent.
        final boolean downloadWarning = getIntent().getBooleanExtra("downloadWarning", false);
        final boolean upgrade = getIntent().getBooleanExtra("upgrade", false);
        String message;
        // downloadWarning is checked before upgrade here and in the OK handler, but the title
        // below depends only on upgrade.
        if (downloadWarning) {
            message = "Not on Wi-Fi. Download " + names + " now?";
        } else if (upgrade) {
            message = names + " bundle have new version, upgrade now?";
        } else {
            message = names + " bundle hava a new version, download now?";
        }

        // The listeners capture the final locals above, so they see the values read in this call
        // of onCreate.
        new AlertDialog.Builder(this)
                .setTitle(upgrade ? "Upgrade Bundles" : "Download Bundles")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Recorded before any work starts, so the cancel listener cannot report a
                        // refusal for an answered dialog.
                        mAnswered = true;
                        if (downloadWarning) {
                            // Only the first alias is passed on to the lookup callback.
                            answerDownloadWarning(aliases[0], true);
                        } else if (upgrade) {
                            // bundlePath is read from the intent at click time; upgradeBundles
                            // does nothing when that extra is missing.
                            upgradeBundles(mApplication, aliases, getIntent().getStringArrayExtra("bundlePath"));
                        } else {
                            // Downloads all aliases on a new thread so the UI thread is not
                            // blocked.
                            new Thread() {
                                @Override
                                public void run() {
                                    mApplication.getBundleHelper().downloadUpgradedBundles(aliases);
                                }
                            }.start();
                        }
                        // The activity finishes right after starting the work; the started threads
                        // keep running.
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling rather than dismissing routes the Cancel button through the
                        // cancel listener, so Cancel and the back key share one path.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A refusal is reported only in download-warning mode and only if OK was
                        // not pressed first; the other modes just close.
                        if (!mAnswered && downloadWarning) {
                            answerDownloadWarning(aliases[0], false);
                        }
                        // Marked after reporting, so a repeated cancel reports nothing more.
                        mAnswered = true;
                        finish();
                    }
                })
                .show();
    }

    /**
     * download=true asks processActionURLFromWebServer to fetch the bundle and continue the
     * lookup; false reports a null result through callOnFindServiceResult. Both run on a new
     * thread so the binder calls do not block the UI thread.
     */
    private void answerDownloadWarning(final String serviceAlias, final boolean download) {
        // getExtras() is non-null here because onCreate already read serviceAlias from it.
        final IBusRouterCallback callback = IBusRouterCallback.Stub.asInterface(getIntent().getExtras().getBinder("callback"));
        // forceInstall defaults to true when the extra is absent.
        final boolean forceInstall = getIntent().getBooleanExtra("forceInstall", true);
        new Thread() {
            @Override
            public void run() {
                if (download) {
                    BundleServiceFindHelper.processActionURLFromWebServer(mApplication, serviceAlias, callback);
                } else {
                    BundleServiceFindHelper.callOnFindServiceResult(mApplication, serviceAlias, null, forceInstall, callback);
                }
            }
        }.start();
    }

    /**
     * 在后台线程安装已下载的升级bundle（正在使用的bundle在下次启动时生效），完成后清除升级记录.
     */
    public static void upgradeBundles(final MCloudRunTime application, final String[] serviceAlias, final String[] bundlePath) {
        // A null path array means there is nothing to install; serviceAlias must be at least as
        // long as bundlePath, because both are indexed with the same i.
        if (bundlePath == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // A single service instance installs every path in turn.
                MCloudRunTimeBundleServiceImpl service = new MCloudRunTimeBundleServiceImpl(application);
                for (int i = 0; i < bundlePath.length; i++) {
                    boolean result = service.installBundle(bundlePath[i]);
                    application.getLogTool().d("runtime", "upgrade " + serviceAlias[i] + " from " + bundlePath[i] + ": " + result);
                    // The upgrade record is cleared whether or not installBundle returned true;
                    // the result only goes to the log.
                    application.getGlobalDataManager().removeUpgradedBundleSet(serviceAlias[i]);
                }
            }
        }.start();
    }
}
