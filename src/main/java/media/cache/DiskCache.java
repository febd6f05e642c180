/*
 * Persists SourceInfo objects by Java serialization, one file per url in a source folder under the
 * cache dir. store and lookup share this instance's lock, and each file is named by the MD5 of the
 * url's UTF-8 bytes, so the same url always maps to the same file.
 */
package media.cache;

import android.content.Context;

import com.selnovia.common.utils.credentials.Md5Util;

import module.media.source.SourceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;

/**
 * Keeps each SourceInfo as a file in the context's cache dir, named by the MD5 of its url, so
 * entries outlive the process.
 */
public class DiskCache implements SourceCache {
    private final File dir;

    public DiskCache(Context context) {
        dir = new File(context.getCacheDir(), "source");
        // The result of mkdirs is ignored; if the folder cannot be made, store falls into its
        // catch and lookup finds no file.
        dir.mkdirs();
    }

    private File fileOf(String url) {
        // Hashing lets any url, including slashes and query text, serve as a file name.
        return new File(dir, Md5Util.md5(url.getBytes(Charset.forName("UTF-8"))));
    }

    /**
     * A failed write leaves no file behind, so the entry is missed later rather than read broken.
     */
    @Override
    public synchronized void store(String url, SourceInfo sourceInfo) {
        File file = fileOf(url);
        try {
            // An existing file for the url is overwritten, so the newest store wins.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(sourceInfo);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // The delete covers both a failed write and a failed close.
            file.delete();
        }
    }

    /**
     * Null when nothing is stored for the url or its file cannot be read.
     */
    @Override
    public synchronized SourceInfo lookup(String url) {
        File file = fileOf(url);
        if (!file.isFile()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return (SourceInfo) in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }

    /**
     * Entries live only in their files, which stay for the next lookup: nothing is held to release.
     */
    @Override
    public void release() {
    }
}
