/*
 * Receives a system permission answer split into its granted and refused groups.
 */
package core.permission;

/**
 * Told the outcome of a permission request (see PermissionUtil.onRequestResult).
 */
public interface PermissionListener {
    void onPermissionGranted(int requestCode, String... permission);

    void onPermissionDenied(int requestCode, String... permission);
}
