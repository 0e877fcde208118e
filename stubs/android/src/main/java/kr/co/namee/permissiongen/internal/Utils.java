/*
 * Stands in for kr.co.namee.permissiongen.internal.Utils (PermissionGen is not served): the
 * helpers the runtime calls, on the platform's own Build.VERSION and Activity.checkSelfPermission.
 */
package kr.co.namee.permissiongen.internal;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public final class Utils {
    private Utils() {
    }

    /** Runtime permissions exist from Android 6.0 (API 23) on. */
    public static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** The permissions of the list that the activity does not hold yet. */
    public static List<String> findDeniedPermissions(Activity activity, String... permissions) {
        List<String> denyPermissions = new ArrayList<>();
        if (permissions == null) {
            return denyPermissions;
        }
        for (String value : permissions) {
            if (activity.checkSelfPermission(value) != PackageManager.PERMISSION_GRANTED) {
                denyPermissions.add(value);
            }
        }
        return denyPermissions;
    }

    /** The activity of an Activity or of a Fragment; null for anything else. */
    public static Activity getActivity(Object object) {
        if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        } else if (object instanceof Activity) {
            return (Activity) object;
        }
        return null;
    }
}
