/*
 * Keeps one pending callback between request and onRequestPermissionsResult. The callback is
 * cleared before it is called, so each request gets one answer and a new request may start from
 * inside that callback.
 */
package org.peldelin.app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Asks for runtime permissions and reports the outcome to one callback; the activity forwards
 * onRequestPermissionsResult here.
 */
public class PermissionHelper {
    /**
     * Only results carrying this code are handled, so other permission requests made by the
     * activity pass through untouched.
     */
    private static final int REQUEST_CODE = 0x5E1;
    private Callback callback;

    public interface Callback {
        void onGranted();

        /**
         * @param refuse true when the user chose not to be asked again
         */
        void onDenied(boolean refuse, String message);
    }

    public void request(Activity activity, String[] permissions, Callback callback) {
        this.callback = callback;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || allGranted(activity, permissions)) {
            this.callback = null;
            callback.onGranted();
            return;
        }
        activity.requestPermissions(permissions, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        Callback cb = callback;
        callback = null;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // On API 23 and later, a denial with no rationale left to show is taken as
                // never-ask-again; the first denied permission in order decides the outcome, and
                // the rest are not checked.
                boolean refuse = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !activity.shouldShowRequestPermissionRationale(permissions[i]);
                cb.onDenied(refuse, permissions[i] + " denied");
                return;
            }
        }
        // An empty result array means the request was interrupted, so it counts as a denial rather
        // than a grant.
        if (grantResults.length == 0) {
            cb.onDenied(false, "request cancelled");
            return;
        }
        cb.onGranted();
    }

    private static boolean allGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
