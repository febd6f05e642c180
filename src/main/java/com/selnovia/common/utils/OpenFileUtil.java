/*
 * Hands a local file to another app for viewing. The type comes from the file name's extension,
 * and access goes through a content URI with a read grant.
 */
package com.selnovia.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * Opens a downloaded file in an app that views its type.
 */
public class OpenFileUtil {

    /**
     * Starts a VIEW intent for the file with the MIME type of its extension (any type when
     * unknown). The file is shared through the app's FileProvider.
     */
    public static void openFile(Context context, String path) {
        File file = new File(path);
        String name = file.getName();
        // Lower-cases the text after the last dot: "Report.PDF" gives "pdf", "a.tar.gz" gives
        // "gz", and a name with no dot gives "".
        String ext = name.lastIndexOf('.') == -1 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null)
            type = "*/*";
        // The authority must match a provider the manifest declares; FileProvider throws
        // IllegalArgumentException for an unknown authority or a path outside its configured
        // roots.
        Uri uri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        // Without the grant, the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // No NEW_TASK flag is added, so context should be an Activity.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the type, a short toast replaces the crash.
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
