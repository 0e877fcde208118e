/*
 * Installs a bundle file into the runtime. `installBundle` can first check the file's signature
 * against the host app's signature. It then accepts only internal and lib bundle types; external
 * bundles succeed with no work, and any other type fails. A bundle that is loaded in the host
 * process, when the install is not forced, only gets a copy placed in the upgrade folder.
 * Otherwise the file is copied into the bundle folder, its native libraries are extracted, and it
 * is registered with the bundle data manager. Once the copy step is reached, each alias's
 * synchronized-bundle entry is cleared in a finally block, whatever the outcome.
 */
package com.huawei.hae.mcloud.rt.helper;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.data.BaseBundle;
import com.huawei.hae.mcloud.rt.data.BundleType;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.hae.mcloud.rt.pluginloader.ApkPluginManager;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.utils.FileUtils;
import com.huawei.hae.mcloud.rt.utils.MCloudRunTimeFeature;
import com.huawei.hae.mcloud.rt.utils.SoLibUtils;
import com.huawei.hae.mcloud.rt.utils.Utils;

import java.io.File;

public class BundleInstallHelper {
    private static final String TAG = "runtime";

    /**
     * 安装bundle
     * 1、检测是否本地有对应的bundle
     * 2、拷贝bundle文件到bundle目录
     * 3、拷贝bundle的so库到native目录
     * 4、加入appList
     * 5、静默更新逻辑
     * @param application
     * @param baseBundle
     * @param packageInfo
     * @param copySo
     */
    public static boolean installBundle(MCloudRunTime application, BaseBundle baseBundle, PackageInfo packageInfo, boolean copySo, boolean forceInstall) {
        // The signature check runs before the type check, so an external bundle with a bad
        // signature also fails. The check is skipped entirely when the feature flag is off.
        if (MCloudRunTimeFeature.mCheckBundleSignature && !checkSignatureValid(application, baseBundle)) {
            application.getLogTool().w(TAG, "installBundle failed because signature is invalid!");
            return false;
        }

        int bundleType = baseBundle.getBundleType();
        if (bundleType == BundleType.EXTERNAL.getIndex()) {
            return true;   //外链类型的bundle，不需要安装
        }

        if (bundleType != BundleType.INTERNAL.getIndex() && bundleType != BundleType.LIB.getIndex()) { //只允许安装内链和lib类型的bundle
            return false;
        }

        String[] servicesAlias = baseBundle.getServicesAlias();
        // A bundle counts as loaded only when all three hold: some alias is in use on the bus, the
        // data manager knows its package, and its recorded local path is an existing regular file.
        // Because of short-circuiting, the data manager and the file are consulted only if an
        // alias is in use.
        boolean isBundleLoaded = isBundleUsing(servicesAlias) && application.getBundleDataManager().containsBundle(baseBundle.getPackageName()) && new File(baseBundle.getBundleLocalPath()).isFile();
        if(isBundleLoaded){ //如果bundle已经loadbundle, 先停止该bundle
            // Any loaded bundle is stopped here, including one that is then only staged in the
            // upgrade folder below.
            ApkPluginManager.getInstance().stopBundleInternal(baseBundle.getPackageName(), false);
        }

        boolean isIndependentProcess = PluginUtils.isPluginIndependentProcess(packageInfo.packageName);
        // Example: an in-process bundle that is loaded, with forceInstall false, returns here. Its
        // file is not copied to the bundle folder, it is not re-registered, and the finally
        // cleanup below does not run.
        if(!isIndependentProcess && isBundleLoaded && !forceInstall){//如果bundle已经load, 且bundle不是独立进程, 直接采用降级安装方式
            return installUsingBundle(application, baseBundle.getBundleLocalPath());  //bundle已经load,需要用mover方案安装
        }

        try {
            // On success copyBundleFile rewrites baseBundle's local path to the copied location.
            // That is why the so extraction and addBundle below use the new path.
            boolean result = copyBundleFile(application, baseBundle); //步骤1、拷贝bundle文件到bundle目录
            LogTools.getInstance().e(TAG, "copyBundleFile result:" + result + " with path:" + baseBundle.getBundleLocalPath());
            if(!result){
                return result;
            }

            if(copySo){
                // The returned native library folder path is not needed here.
                copyBundleSOLib(application, baseBundle.getBundleLocalPath(), packageInfo.packageName);   //步骤2、拷贝so文件到native目录
            }

            // forceInstall on its own triggers this full cleanup, even when the bundle was not
            // loaded. An independent-process bundle is cleaned up only if it was loaded.
            if((isBundleLoaded && isIndependentProcess) || forceInstall){ //独立进程bundle重新安装, 各种缓存都得清理，只保留默认的bundle实现
                for(String alias: servicesAlias){
                    MBusAccess.getInstance().removeBundleCache(alias);  //重新安装bundle, 清理该bundle的synchronizedBinder缓存
                }
                ApkPluginManager.getInstance().removeBundle(packageInfo.packageName); //重新安装bundle, 清掉load的缓存
                application.getBundleDataManager().removeBundle(packageInfo.packageName); //如果已经有该bundle， 覆盖流程
            }

            // The file has already been copied at this point, so a false result here leaves the
            // copy in the bundle folder.
            if(application.getBundleDataManager().addBundle(baseBundle)){ //步骤3、把bundle注册到本地
                application.getLogTool().d(TAG, baseBundle.getPackageName() + " bundle install successfully~");
                return true;
            } else {
                application.getLogTool().w(TAG, "installBundle failed");
                return false;
            }
        } catch (Exception e) {
            application.getLogTool().w(TAG, "installBundle failed have an exception: ", e);
            return false;
        } finally {
            // Runs on every exit from the try block, including the exception path and the early
            // return after a failed copy.
            for(String bundleAlias: servicesAlias){
                application.getGlobalDataManager().removeSynchronizedBundleSet(bundleAlias);
            }
        }
    }

    private static boolean isBundleLocalValid(MCloudRunTime application, String packageName){
        BaseBundle currentBundle = application.getBundleDataManager().getBundleByPackageName(packageName);
        if(currentBundle != null){
            String localPath = currentBundle.getBundleLocalPath();
            return localPath != null && new File(localPath).isFile();
        }

        return false;
    }

    /**
     * Copies the current file, under the same file name, into the upgrade folder. The bundle is
     * not copied to the bundle folder or re-registered here.
     */
    private static boolean installUsingBundle(MCloudRunTime application, String bundleLocalPath){
        File file = new File(bundleLocalPath);
        String upgradeBundleFolderPath = MCloudRunTimeFeature.getBundleUpgradeFolder(application.getAndroidContext());
        String upgradeBundleFileName = upgradeBundleFolderPath + File.separator + file.getName();

        if(!FileUtils.copyFile(bundleLocalPath, upgradeBundleFileName, false)){  //把bundle文件放到upgrade目录
            application.getLogTool().w(TAG, "installUsingBundle failed because move source file to upgrade folder failed!");
            return false;
        }

        return true;
    }

    /**
     * Returns true as soon as any alias is reported in use by the bus. An empty alias array gives
     * false.
     */
    private static boolean isBundleUsing(String[] serviceAlias){
        for(String bundleAlias: serviceAlias){
            if(MBusAccess.getInstance().isBundleUsing(bundleAlias)){  //bundle正在使用
                return true;
            }
        }

        return false;
    }

    /**
     * 拷贝bundle到runtime目录
     *
     * @param baseBundle
     * @return
     */
    private static boolean copyBundleFile(MCloudRunTime application, BaseBundle baseBundle) {
        // The target is the bundle folder plus the source file's name.
        String cacheFolder = MCloudRunTimeFeature.getBundleFolder(application.getAndroidContext());
        File sourceFile = new File(baseBundle.getBundleLocalPath());
        String targetFilePath = cacheFolder + File.separator + sourceFile.getName();
        // If the file already sits in the bundle folder under that name, no copy is made and the
        // path is kept.
        if (sourceFile.getAbsolutePath().equals(targetFilePath)) {  //同一个文件
            return true;
        }

        if (!FileUtils.copyFile(sourceFile.getAbsolutePath(), targetFilePath, false)) {
            application.getLogTool().w(TAG, "copyBundleFile failed because move source file to target folder failed!");
            return false;
        }

        // The bundle object is changed only after a successful copy, so a failed copy leaves its
        // path as it was.
        baseBundle.setBundleLocalPath(targetFilePath);

        return true;
    }

    /**
     * 拷贝so文件到native目录
     *
     * @param bundlePath
     * @return
     */
    public static String copyBundleSOLib(MCloudRunTime application, String bundlePath, String packageName) {
        // Native libraries go to a per-package subfolder. For example, package com.example.x gives
        // the native lib folder followed by /com.example.x. That folder path is returned to
        // callers.
        String targetNativeLibPath = MCloudRunTimeFeature.getBundleNativeLibFolder(application.getAndroidContext()) + File.separator + packageName;
        SoLibUtils.installSoFile(bundlePath, new File(targetNativeLibPath));
        return targetNativeLibPath;
    }

    /**
     * 检查签名
     *
     * @param baseBundle
     * @return
     */
    public static boolean checkSignatureValid(MCloudRunTime application, BaseBundle baseBundle) {
        try {
            PackageManager packageManager = application.getAndroidContext().getPackageManager();
            // The reference signatures come from the host application's own installed package.
            Signature[] runtimeSignature = packageManager.getPackageInfo(application.getAndroidContext().getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            Signature[] signature = null;

            int bundleType = baseBundle.getBundleType();
            String bundleLocalPath = baseBundle.getBundleLocalPath();
            String packageName = baseBundle.getPackageName();
            // Only an external bundle with no local file is looked up among installed packages.
            // Every other case parses certificates from the file at bundleLocalPath.
            if (bundleType == BundleType.EXTERNAL.getIndex() && bundleLocalPath == null) {
                signature = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            } else {
                signature = Utils.collectCertificates(new File(bundleLocalPath));
            }

            if (Utils.compareSignature(signature, runtimeSignature)) {
                return true;
            }

            application.getLogTool().e(TAG, bundleLocalPath + " signature is not valid");
            return false;
        } catch (Exception e) {
            application.getLogTool().e(TAG, "Get runtime signature have Exception: ", e);
            return false;
        }
    }
}
