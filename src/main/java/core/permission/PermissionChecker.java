/*
 * Narrows a set of permissions down to the ones the system still lets the app ask for with an
 * explanation.
 */
package core.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionChecker {
    /**
     * The permissions that are not granted but may still be asked for (the user refused them
     * without choosing "don't ask again"); null when there are none.
     */
    public static String[] getDenied(Activity activity, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // shouldShowRequestPermissionRationale is false both for a permission never asked and
            // for one refused with "don't ask again", so both are left out; CAMERA refused once is
            // listed, CAMERA never requested is not.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                denied.add(permission);
            }
        }
        // No arguments, or nothing matching, gives null rather than an empty array, so callers
        // must check for null.
        return denied.isEmpty() ? null : denied.toArray(new String[denied.size()]);
    }
}
