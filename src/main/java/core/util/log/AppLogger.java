/*
 * Routes every level through one synchronized print, which writes to logcat and, once file paths
 * are set, appends a timestamped line to a daily file. Callers use the single instance from
 * getInstance, so all threads share that lock.
 */
package core.util.log;

import android.util.Log;

import app.util.FileUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App log: each entry goes to logcat and, once FileUtil.initDirs has set the directories, is
 * appended to the day's file in FileUtil.logDir.
 */
public class AppLogger {
    private static final String TAG = "AppLogger";
    /**
     * Created when the class loads, so getInstance never returns null and needs no lock.
     */
    private static final AppLogger instance = new AppLogger();

    private AppLogger() {
    }

    public static AppLogger getInstance() {
        return instance;
    }

    public void debug(Object msg) {
        print(Log.DEBUG, msg);
    }

    public void log(Object msg) {
        print(Log.INFO, msg);
    }

    /**
     * Writes the text as it is, e.g. a request body.
     */
    public void write(String msg) {
        print(Log.VERBOSE, msg);
    }

    public void error(Object msg) {
        print(Log.ERROR, msg);
    }

    public void logFatal(String msg) {
        print(Log.ASSERT, msg);
    }

    /**
     * A throwable is written with its stack trace.
     */
    private synchronized void print(int priority, Object msg) {
        // Any object is accepted; anything other than a throwable goes through String.valueOf, so
        // null is written as "null".
        String text = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
        Log.println(priority, TAG, text);
        // Until initDirs runs, logDir is not a real directory yet.
        if (FileUtil.cachePath == null) {
            return;
        }
        Date now = new Date();
        FileWriter writer = null;
        try {
            // The second argument opens the file in append mode, so a day's entries accumulate;
            // the name is logDir followed by the yyyy-MM-dd date, one file per local calendar day.
            writer = new FileWriter(FileUtil.logDir + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log", true);
            // The letter index is the priority minus Log.VERBOSE: ERROR is 6 and VERBOSE is 2,
            // giving index 4, the letter E; ASSERT gives A.
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + "VDIWEA".charAt(priority - Log.VERBOSE) + " " + text + "\n");
        } catch (IOException e) {
            // An IOException is reported only to logcat, never to the caller.
            Log.w(TAG, "log file not written: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }
}
