package core.permission;

import android.app.Activity;

/**
 * Outcome of PermissionUtil.request.
 */
public interface PermissionCallback {
    /**
     * Every permission is already granted.
     */
    void onGranted(Activity activity, int requestCode, int[] grantResults, String... permission);

    /**
     * These permissions are not granted. withAsk is true when the user has refused them before,
     * so the reason should be explained before asking again (PermissionUtil.reRequest).
     */
    void onDenied(Activity activity, int requestCode, boolean withAsk, String... permission);

    /**
     * The check could not be made; message says why.
     */
    void onError(Activity activity, int requestCode, int[] grantResults, String message, String... permission);
}
