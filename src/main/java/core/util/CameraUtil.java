/*
 * Supplies a file path for a camera photo and an intent to pick an image from the album.
 */
package core.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class CameraUtil {
    /**
     * A new file path for a camera photo, in the app's pictures directory (its files directory
     * when no external storage is mounted).
     */
    public static String getCameraPath(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        // The result of mkdirs is ignored; the method only returns a path and creates no file,
        // leaving that to whatever writes the photo.
        dir.mkdirs();
        // The name comes from the current time in milliseconds, so two calls in the same
        // millisecond return the same path.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * Opens the album to pick an image; the result comes to onActivityResult with requestCode.
     */
    public static void openAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The picker is limited to images in external media storage.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
