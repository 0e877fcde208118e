/*
 * Checks and requests Android runtime permissions, and reports the outcome through one of two
 * listener styles. Public overloads take an Activity or Fragment, or fall back to the host
 * application's top activity, and pass it to a synchronized internal routine. That routine returns
 * early below Marshmallow, when there is no target, or when every permission is already granted.
 * Otherwise it registers the listener with Cradle and asks PermissionGen to show the system
 * prompt. A static set of request codes, shared by both routines, keeps each code from prompting
 * more than once, and init must run first because the top-activity lookup and the checkPermission
 * fallback read the stored Application.
 */
package com.huawei.hae.mcloud.rt.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;

import com.huawei.hae.mcloud.rt.businesscradle.Cradle;
import com.huawei.hae.mcloud.rt.businesscradle.CradleApplication;
import com.huawei.hae.mcloud.rt.businesscradle.mjet.CradleMPApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.internal.Utils;

/**
 * 权限申请助手
 */
public class PermissionUtils {
    public static final String TAG = PermissionUtils.class.getSimpleName();
    /**
     * Request codes that have already triggered a system prompt. This class only adds to the set.
     * After the first request with a code, later requests with that code still register their
     * listener with Cradle but do not call PermissionGen again.
     */
    public static final Set<Integer> mRequestCodeSet = Collections.synchronizedSet(new HashSet<Integer>());

    /**
     * Set by init. While it is null, getCurrentActivity returns null, so on Marshmallow and above
     * the overloads without a target report every permission as denied.
     */
    private static Application mApplication;

    public static void init(Application application) {
        mApplication = application;
    }

    public static boolean checkPermission(String permission) {
        // Uses the application's current top activity; if none can be found, the result is false.
        return checkPermission(getCurrentActivity(), permission);
    }

    /**
     * A null activity gives false without asking the package manager. If checkSelfPermission
     * throws, for example a NoSuchMethodError on platforms older than M, both catch blocks fall
     * back to PackageManager.checkPermission for this app's own package, which needs init to have
     * run.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkPermission(Activity activity, String permission) {
        try {
            if (activity == null) {
                return false;
            }

            return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Error e) {
            return mApplication.getPackageManager().checkPermission(permission, mApplication.getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            return mApplication.getPackageManager().checkPermission(permission, mApplication.getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 需要用户按程序的权限申请要求 传入需要申请的权限， 以下都使用该重载方法，该方法直接获取当前的Activity 需要用户注意一下
     *
     * @param requestCode 权限授予的回调 regurestCode
     * @param permissions 申请的权限 数组类型
     */
    public static void requestPermission(int requestCode, PermissionResultListener listener, String[] permissions) {
        // The target is looked up at call time, so on M and above an unknown top activity is
        // answered at once with a denied result instead of a prompt.
        requestPermission(getCurrentActivity(), requestCode, listener, permissions);
    }


    public static void requestPermission(int requestCode, PermissionsResultListener listener, String[] permissions) {
        requestPermission(getCurrentActivity(), requestCode, listener, permissions);
    }

    /**
     * 传入 请求的权限
     *
     * @param activity    上下文 activity参数
     * @param requestCode 权限请求的回调代码
     * @param permissions 请求的权限 数组
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionResultListener listener, String[] permissions) {
        requestPermissionInternal(activity, requestCode, listener, permissions);
    }

    public static void requestPermission(Activity activity, int requestCode, PermissionsResultListener listener, String[] permissions) {
        requestPermissionInternal(activity, requestCode, listener, permissions);
    }

    public static void requestPermission(Fragment fragment, int requestCode, PermissionResultListener listener, String[] permissions) {
        requestPermissionInternal(fragment, requestCode, listener, permissions);
    }

    public static void requestPermission(Fragment fragment, int requestCode, PermissionsResultListener listener, String[] permissions) {
        requestPermissionInternal(fragment, requestCode, listener, permissions);
    }

    /**
     * Asks the host application for its top activity and supports two application types; any other
     * Application, or a null one, gives null.
     */
    private static Activity getCurrentActivity() {
        Activity topActivity = null;

        if (mApplication instanceof CradleApplication) {
            topActivity = ((CradleApplication) mApplication).getTopActivity();
        } else {
            try {
                if (mApplication instanceof CradleMPApplication) {
                    topActivity = ((CradleMPApplication) mApplication).getTopActivity();
                }
            } catch (Exception | Error e) {
                // CradleMPApplication may be unavailable at runtime
            }
        }

        return topActivity;
    }

    /**
     * The order of checks matters. Below Marshmallow every permission is reported granted. A null
     * target reports all denied. An Activity whose intent carries checkPermission=false returns
     * with no callback at all. If nothing is denied, the listener hears granted at once; otherwise
     * the listener goes to Cradle and a prompt is requested. Being static synchronized makes the
     * contains-then-add on mRequestCodeSet atomic across both internal routines.
     */
    private static synchronized void requestPermissionInternal(Object object, int requestCode, final PermissionsResultListener listener, String[] permissions) {
        if (!Utils.isOverMarshmallow()) {
            if (listener != null) {
                // getGrantResults builds an array as long as permissions, so the listener gets the
                // same per-permission shape as the platform's result callback.
                listener.onPermissionResult(requestCode, permissions, getGrantResults(permissions, true));
            }
            return;
        }

        if (object == null) {
            if (listener != null) {
                listener.onPermissionResult(requestCode, permissions, getGrantResults(permissions, false));
            }
            return;
        }

        if (object instanceof Activity) {
            // The extra defaults to true when it is absent, so only an explicit false opts the
            // activity out, and then the listener is never called.
            if (null != ((Activity) object).getIntent()
                    && !((Activity) object).getIntent().getBooleanExtra("checkPermission", true)) {
                return;
            }
        }

        // 首先判断请求的权限是否都申请好了，如果都申请好了，就直接认为改权限申请ok了
        List<String> needPermissions = Utils.findDeniedPermissions(Utils.getActivity(object), permissions);
        if (needPermissions.size() <= 0) {
            // 权限已授权
            if (listener != null) {
                listener.onPermissionResult(requestCode, permissions, getGrantResults(permissions, true));
            }
        } else if (object instanceof Activity) {
            // The listener is registered before the duplicate-code check, so each call adds its
            // listener to Cradle even when no new prompt is shown.
            Cradle.addPermissionsResultListener(listener);
            // 同一请求码只发起一次权限申请
            if (!mRequestCodeSet.contains(requestCode)) {
                // Passes the whole permissions array, including entries that are already granted.
                PermissionGen.with((Activity) object).addRequestCode(requestCode).permissions(permissions).request();
            }

            mRequestCodeSet.add(requestCode);
        } else if (object instanceof Fragment) {
            Cradle.addPermissionsResultListener(listener);
            // 同一请求码只发起一次权限申请
            if (!mRequestCodeSet.contains(requestCode)) {
                PermissionGen.with((Fragment) object).addRequestCode(requestCode).permissions(permissions).request();
            }

            mRequestCodeSet.add(requestCode);
        }
    }

    /**
     * Same flow as the overload above, but it reports one boolean for the whole request and
     * registers through Cradle's single-result method.
     */
    private static synchronized void requestPermissionInternal(Object object, int requestCode, final PermissionResultListener listener, String[] permissions) {
        if (!Utils.isOverMarshmallow()) {
            if (listener != null) {
                listener.onPermissionResult(requestCode, true);
            }
            return;
        }

        if (object == null) {
            if (listener != null) {
                listener.onPermissionResult(requestCode, false);
            }
            return;
        }

        if (object instanceof Activity) {
            if (null != ((Activity) object).getIntent()
                    && !((Activity) object).getIntent().getBooleanExtra("checkPermission", true)) {
                return;
            }
        }

        // 首先判断请求的权限是否都申请好了，如果都申请好了，就直接认为改权限申请ok了
        List<String> needPermissions = Utils.findDeniedPermissions(Utils.getActivity(object), permissions);
        if (needPermissions.size() <= 0) {
            // 权限已授权
            if (listener != null) {
                listener.onPermissionResult(requestCode, true);
            }
        } else if (object instanceof Activity) {
            Cradle.addPermissionResultListener(listener);
            // 同一请求码只发起一次权限申请
            if (!mRequestCodeSet.contains(requestCode)) {
                PermissionGen.with((Activity) object).addRequestCode(requestCode).permissions(permissions).request();
            }

            mRequestCodeSet.add(requestCode);
        } else if (object instanceof Fragment) {
            Cradle.addPermissionResultListener(listener);
            // 同一请求码只发起一次权限申请
            if (!mRequestCodeSet.contains(requestCode)) {
                PermissionGen.with((Fragment) object).addRequestCode(requestCode).permissions(permissions).request();
            }

            mRequestCodeSet.add(requestCode);
        }
    }

    /**
     * Returns true only when every grantResults entry equals PERMISSION_GRANTED, so empty arrays
     * give true. It indexes permissions by grantResults positions, so permissions must be at least
     * as long. Example: {0, -1} collects permissions[1] and returns false.
     */
    public static boolean isAllPermissionAllowed(String[] permissions, int[] grantResults) {
        List<String> needPermissions = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // 需要权限
                needPermissions.add(permissions[i]);
            }
        }

        return needPermissions.size() > 0 ? false : true;
    }

    /**
     * A null permissions array gives an empty result. Denied entries get 1, which
     * isAllPermissionAllowed treats as not granted, because any value other than
     * PERMISSION_GRANTED (0) counts as denied.
     */
    private static int[] getGrantResults(String[] permissions, boolean isGranted) {
        int[] grantResults = new int[(permissions != null ? permissions.length : 0)];
        for (int i = 0; i < grantResults.length; i++) {
            grantResults[i] = isGranted ? PackageManager.PERMISSION_GRANTED : 1;
        }

        return grantResults;
    }

    @Deprecated
    public interface PermissionResultListener {
        /**
         * Receives one boolean for the whole request instead of per-permission results.
         */
        void onPermissionResult(int requestCode, boolean isAllPermissionAllow);
    }

    public interface PermissionsResultListener {
        /**
         * grantResults lines up index by index with permissions.
         */
        void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Request codes, one per permission group. Because mRequestCodeSet removes duplicates by code,
     * sharing one code between different permission sets means only the first set is ever
     * prompted.
     */
    public static final class PermissionCode {
        /**
         * 联系人权限
         */
        public static final int CONTACT = 1000;

        /**
         * 手机相关
         */
        public static final int PHONE = 1001;

        /**
         * 日历相关
         */
        public static final int CALENDAR = 1002;

        /**
         * 相机相关
         */
        public static final int CAMERA = 1003;

        /**
         * 传感器相关
         */
        public static final int SENSORS = 1004;

        /**
         * 位置相关
         */
        public static final int LOCATION = 1005;

        /**
         * 外部存储权限
         */
        public static final int STORAGE = 1006;

        /**
         * 麦克风权限
         */
        public static final int MICROPHONE = 1007;

        /**
         * 短信相关
         */
        public static final int SMS = 1008;

    }
}
