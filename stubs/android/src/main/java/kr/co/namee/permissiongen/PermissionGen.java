/*
 * Stands in for kr.co.namee.permissiongen.PermissionGen (PermissionGen is not served): the request
 * builder the runtime calls, asking on the platform's own Activity/Fragment.requestPermissions for
 * the permissions not yet granted. The answer comes back to the activity's
 * onRequestPermissionsResult.
 */
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.app.Fragment;

import java.util.List;

import kr.co.namee.permissiongen.internal.Utils;

public class PermissionGen {
    private final Object object;
    private String[] mPermissions;
    private int mRequestCode;

    private PermissionGen(Object object) {
        this.object = object;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public static PermissionGen with(Fragment fragment) {
        return new PermissionGen(fragment);
    }

    public PermissionGen permissions(String... permissions) {
        this.mPermissions = permissions;
        return this;
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.mRequestCode = requestCode;
        return this;
    }

    public void request() {
        // This returns without a callback, whereas PermissionGen itself calls the
        // @PermissionSuccess method here and when nothing is denied.
        if (!Utils.isOverMarshmallow()) {
            return;
        }
        List<String> deniedPermissions = Utils.findDeniedPermissions(Utils.getActivity(object), mPermissions);
        if (deniedPermissions.size() <= 0) {
            return;
        }
        String[] denied = deniedPermissions.toArray(new String[deniedPermissions.size()]);
        if (object instanceof Activity) {
            ((Activity) object).requestPermissions(denied, mRequestCode);
        } else if (object instanceof Fragment) {
            ((Fragment) object).requestPermissions(denied, mRequestCode);
        }
    }
}
