/*
 * Checks permissions first and hands the missing ones to a PermissionCallback, then later splits
 * the system's answer for a PermissionListener. The expected sequence is request, then reRequest
 * from onDenied, then the activity's onRequestPermissionsResult passed into onRequestResult with
 * the same requestCode.
 */
package core.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission requests over ActivityCompat.
 */
public class PermissionUtil {
    /**
     * Checks the permissions: all granted goes to onGranted, otherwise the missing ones go to
     * onDenied, which asks for them with reRequest.
     */
    public static void request(Activity activity, int requestCode, PermissionCallback callback, String... permissions) {
        // Only ungranted permissions are collected, so onDenied never repeats ones already held;
        // with CAMERA granted and RECORD_AUDIO not, onDenied gets only RECORD_AUDIO.
        List<String> missing = new ArrayList<>();
        boolean withAsk = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // withAsk becomes true if any one missing permission has a rationale to show, not
                // only when all of them do.
                withAsk |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) {
            // The results array matches permissions one to one and is all PERMISSION_GRANTED; with
            // no permissions passed, both arrays are empty and onGranted still fires.
            int[] grantResults = new int[permissions.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            callback.onGranted(activity, requestCode, grantResults, permissions);
        } else {
            callback.onDenied(activity, requestCode, withAsk, missing.toArray(new String[missing.size()]));
        }
    }

    /**
     * Asks the system for the permissions; the answer comes to the activity's
     * onRequestPermissionsResult with requestCode.
     */
    public static void reRequest(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Splits a system answer: the granted permissions go to onPermissionGranted, the refused ones
     * to onPermissionDenied.
     */
    public static void onRequestResult(int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching result slot counts as denied, for example when the
            // system returns an empty array for an interrupted request.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Both listener calls can fire for one answer, granted first; a group with no members gets
        // no call.
        if (!granted.isEmpty()) {
            listener.onPermissionGranted(requestCode, granted.toArray(new String[granted.size()]));
        }
        if (!denied.isEmpty()) {
            listener.onPermissionDenied(requestCode, denied.toArray(new String[denied.size()]));
        }
    }
}
