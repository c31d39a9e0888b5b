// Stands in for EasyPermissions (pub.devrel:easypermissions, the support-library flavour 1.x/2.x): the served
// 3.0.0 is AndroidX-only and takes no support Fragment as a host, which NotificationsFragment passes.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.Arrays;
import java.util.List;

/**
 * No static onRequestPermissionsResult is offered, so this class never calls onPermissionsGranted,
 * and calls onPermissionsDenied only when the rationale is cancelled; the library forwards results
 * to both.
 */
public class EasyPermissions {

    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static void requestPermissions(Activity host, String rationale, int requestCode, String... perms) {
        request(host, null, rationale, requestCode, perms);
    }

    public static void requestPermissions(Fragment host, String rationale, int requestCode, String... perms) {
        request(host.getActivity(), host, rationale, requestCode, perms);
    }

    // granted already: the host hears it as a granted result; else the rationale first where Android asks for one
    private static void request(Activity activity, Fragment fragment, String rationale, int requestCode, String[] perms) {
        if (hasPermissions(activity, perms)) {
            int[] granted = new int[perms.length]; // all PERMISSION_GRANTED (0)
            if (fragment != null) fragment.onRequestPermissionsResult(requestCode, perms, granted);
            else activity.onRequestPermissionsResult(requestCode, perms, granted);
            return;
        }
        boolean showRationale = false;
        for (String perm : perms) {
            showRationale |= fragment != null ? fragment.shouldShowRequestPermissionRationale(perm)
                    : ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        Runnable ask = () -> {
            if (fragment != null) fragment.requestPermissions(perms, requestCode);
            else ActivityCompat.requestPermissions(activity, perms, requestCode);
        };
        if (!showRationale) {
            ask.run();
            return;
        }
        Object host = fragment != null ? fragment : activity;
        new AlertDialog.Builder(activity).setMessage(rationale).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ask.run())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (host instanceof PermissionCallbacks) {
                        ((PermissionCallbacks) host).onPermissionsDenied(requestCode, Arrays.asList(perms));
                    }
                })
                .show();
    }
}
