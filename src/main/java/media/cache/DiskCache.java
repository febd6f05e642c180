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
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each SourceInfo as a file in the context's cache dir, named by the MD5 of its url, so
 * entries outlive the process. Entries already read are also held in memory until release.
 */
public class DiskCache implements SourceCache {
    private final File dir;
    private final Map<String, SourceInfo> loaded = new HashMap<>();

    public DiskCache(Context context) {
        dir = new File(context.getCacheDir(), "source");
        dir.mkdirs();
    }

    private File fileOf(String url) {
        return new File(dir, Md5Util.md5(url.getBytes(Charset.forName("UTF-8"))));
    }

    /**
     * A failed write leaves no file behind, so the entry is missed later rather than read broken.
     */
    @Override
    public synchronized void store(String url, SourceInfo sourceInfo) {
        loaded.put(url, sourceInfo);
        File file = fileOf(url);
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(sourceInfo);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            file.delete();
        }
    }

    /**
     * Null when nothing is stored for the url or its file cannot be read.
     */
    @Override
    public synchronized SourceInfo lookup(String url) {
        SourceInfo info = loaded.get(url);
        File file = fileOf(url);
        if (info != null || !file.isFile()) {
            return info;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                info = (SourceInfo) in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            return null;
        }
        loaded.put(url, info);
        return info;
    }

    /**
     * Drops the entries held in memory; the files stay for the next lookup.
     */
    @Override
    public synchronized void release() {
        loaded.clear();
    }
}
