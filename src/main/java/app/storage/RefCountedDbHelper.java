/*
 * Keeps one writable and one read-only SQLite connection to the same file, each with its own lock
 * and reference count. Callers pair acquireDatabase with releaseDatabase: acquiring opens the
 * connection if needed and increments its count, and releasing decrements the count and closes the
 * connection when it reaches zero. close does nothing, so connections end only through
 * releaseDatabase.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public abstract class RefCountedDbHelper extends SQLiteOpenHelper {

    private static final String[] keys;

    static {
        // each entry is XOR-masked with a repeating five-value key
        String[] encoded = {"", "", ""};
        String[] decoded = new String[3];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int mask;
                switch (position % 5) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 91;
                        break;
                    case 3:
                        mask = 120;
                        break;
                    default:
                        mask = 123;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        keys = decoded;
    }

    private final Context context;
    private final SQLiteDatabase.CursorFactory cursorFactory;
    private final String name;
    private final Object readLock = new Object();
    /**
     * Counts outstanding read acquisitions; reset to 0 whenever a fresh read connection is opened.
     */
    private volatile int readRefCount = 0;
    private volatile SQLiteDatabase readDatabase;
    private final int version;
    private final Object writeLock = new Object();
    private volatile int writeRefCount = 0;
    private volatile SQLiteDatabase writeDatabase;

    // the factory and version arguments are ignored; the version is fixed at 1
    public RefCountedDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, 1);
        this.context = context;
        this.name = name;
        this.version = 1;
        cursorFactory = null;
    }

    /**
     * Returns false if opening throws, leaving the count unchanged; Java locks are reentrant, so
     * the getters' nested synchronized blocks on the same lock do not deadlock.
     */
    public final boolean acquireDatabase(boolean writable) {
        try
        {
            if(writable)
            {
                synchronized (writeLock) {
                    getWritableDatabase();
                    writeRefCount = 1 + writeRefCount;
                    return true;
                }
            }
            synchronized (readLock) {
                getReadableDatabase();
                readRefCount = 1 + readRefCount;
                return true;
            }
        }
        catch(Exception exception)
        {
            return false;
        }
    }

    // connections are closed through releaseDatabase
    @Override
    @Deprecated
    public void close() {
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Double-checked locking: the volatile field lets later calls skip the lock once a
        // connection is open.
        if(readDatabase == null || !readDatabase.isOpen()) {
            synchronized (readLock) {
                if(readDatabase == null || !readDatabase.isOpen()) {
                    try {
                        // Opening for writing first lets SQLiteOpenHelper create or upgrade the
                        // file; a failure is ignored so the read-only open can still be tried.
                        getWritableDatabase();
                    }
                    catch(SQLiteException exception) { }
                    String path = context.getDatabasePath(name).getPath();
                    // Flag 1 is SQLiteDatabase.OPEN_READONLY.
                    readDatabase = SQLiteDatabase.openDatabase(path, cursorFactory, 1);
                    // The file's version must equal the fixed version 1; otherwise an
                    // SQLiteException giving both versions and the path is thrown.
                    if(readDatabase.getVersion() != version)
                        throw new SQLiteException((new StringBuilder()).append(keys[1]).append(readDatabase.getVersion()).append(keys[2]).append(version).append(keys[0]).append(path).toString());
                    readRefCount = 0;
                    onOpen(readDatabase);
                }
            }
        }
        return readDatabase;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        if(writeDatabase == null || !writeDatabase.isOpen()) {
            synchronized (writeLock) {
                if(writeDatabase == null || !writeDatabase.isOpen()) {
                    writeRefCount = 0;
                    writeDatabase = super.getWritableDatabase();
                    // Write-ahead logging, available from API 11, lets the separate read-only
                    // connection read while writes are in progress.
                    if(Build.VERSION.SDK_INT >= 11)
                        writeDatabase.enableWriteAheadLogging();
                }
            }
        }
        return writeDatabase;
    }

    public final void releaseDatabase(boolean writable) {
        if(writable) {
            synchronized (writeLock) {
                boolean shouldClose;
                // The count is decremented only while the connection is open: at 2 it drops to 1
                // and the connection stays open, at 1 it drops to 0 and the connection closes, and
                // a release with no prior acquire closes it too.
                if(writeDatabase != null && writeDatabase.isOpen() && --writeRefCount > 0)
                    shouldClose = false;
                else
                    shouldClose = true;
                if(shouldClose) {
                    writeRefCount = 0;
                    if(writeDatabase != null)
                        writeDatabase.close();
                    writeDatabase = null;
                }
                return;
            }
        }
        synchronized (readLock) {
            boolean shouldClose;
            if(readDatabase != null && readDatabase.isOpen() && --readRefCount > 0)
                shouldClose = false;
            else
                shouldClose = true;
            if(shouldClose) {
                readRefCount = 0;
                if(readDatabase != null)
                    readDatabase.close();
                readDatabase = null;
            }
        }
    }
}
