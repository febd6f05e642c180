/*
 * Runs one HTTP GET into a file on its own thread and publishes its status as an Observable. start
 * reports READY on the caller's thread, then spawns a Thread whose run prepares a Looper, clears
 * the temp target, calls sendGet and loops until the response handler quits the Looper. Progress
 * callbacks store byte counts and report DOWNLOADING. Success moves the file into info's path and
 * reports COMPLETE. Failure, or an IOException escaping run's download call, reports ERROR.
 * Observers read status, info and getProgress straight from this object.
 */
package download;

import app.util.FileUtil;
import core.util.log.AppLogger;

import android.content.Context;
import android.os.Looper;

import download.info.DownloadInfo;

import http.HttpClientHolder;

import java.io.File;
import java.io.IOException;
import java.util.Observable;

public class DownloadThread extends Observable implements Runnable {

    /**
     * 0 until the first onProgress call sets the byte counts.
     */
    long totalBytes;
    long downloadedBytes;
    int status;
    DownloadInfo info;
    Thread thread;
    Context context;

    public DownloadThread(final DownloadInfo info, int status, Context context) {
        this.status = status;
        this.info = info;
        this.context = context;
    }

    /**
     * Percent truncated toward zero: 1023 of 2048 bytes gives 49.95, returned as 49. Returns 0
     * while the total is 0.
     */
    public int getProgress() {
        if (totalBytes != 0) {
            return (int) ((double) downloadedBytes * 100d / (double) totalBytes);
        } else {
            return 0;
        }
    }

    void finish() {
        status = DownloadInfo.STATUS_COMPLETE;
        notifyChanged();
    }

    /**
     * Called by DownloadManager after the task is stored. It notifies READY synchronously on the
     * caller's thread, before the worker thread exists.
     */
    public void start() {
        status = DownloadInfo.STATUS_READY;
        notifyChanged();
        startThread();
    }

    void startThread() {
        thread = new Thread(this);
        thread.start();
    }

    void setDownloading() {
        status = DownloadInfo.STATUS_DOWNLOADING;
        notifyChanged();
    }

    void fail() {
        status = DownloadInfo.STATUS_ERROR;
        AppLogger.getInstance().error("down load error");
        notifyChanged();

    }

    /**
     * Observable.notifyObservers does nothing unless the changed flag is set, so setChanged must
     * come first. The flag is cleared again after notifying.
     */
    void notifyChanged() {
        setChanged();
        notifyObservers();
    }

    @Override
    public void run() {
        final String url = info.getUrl();
        try {
            downloadFile(url);
        } catch (IOException e) {
            // An IOException escaping downloadFile is reported as ERROR, the same as an HTTP
            // failure.
            e.printStackTrace();
            fail();
        }
    }

    void downloadFile(final String url) throws IOException {
        // Each start creates a new Thread, so prepare runs once per thread. loop then blocks this
        // thread while it processes its message queue, until the reply's callback quits it.
        Looper.prepare();
        AppLogger.getInstance().log("start download " + url + "");
        // Makes sure the temp folder is a directory. It is created if missing, and a plain file at
        // that path is deleted and replaced by a directory.
        File temp = new File(FileUtil.tempDir);
        if (!temp.exists()) {
            temp.mkdirs();
        } else if (!temp.isDirectory()) {
            temp.delete();
            temp.mkdirs();
        }
        File target = new File(FileUtil.tempDir, info.getFileName());
        // A leftover file with the same name is deleted before the handler writes to that target.
        if (target.exists()) {
            target.delete();
        }
        com.loopj.android.http.FileAsyncHttpResponseHandler responseHandler = new com.loopj.android.http.FileAsyncHttpResponseHandler(target) {

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // totalSize is stored as the total and bytesWritten as the bytes so far, and every
                // call reports DOWNLOADING.
                totalBytes = totalSize;
                downloadedBytes = bytesWritten;
                setDownloading();
            }


            @Override
            public void onFailure(int statusCode,
                          cz.msebera.android.httpclient.Header[] headers, Throwable throwable,
                          File file) {
                fail();
                // Quitting the Looper ends Looper.loop in downloadFile, so run returns and the
                // thread ends.
                Looper.myLooper().quit();

            }

            @Override
            public void onSuccess(int statusCode,
                          cz.msebera.android.httpclient.Header[] headers, File file) {
                // The file is moved to info's path (created when missing) before COMPLETE is
                // reported, so the listener finds it there.
                FileUtil.createDir(info.getPath());
                FileUtil.moveFile(file.getAbsolutePath(), info.getPath());
                finish();
                Looper.myLooper().quit();

            }

        };
        // sendGet clears the shared client's stored request, so this request's handle gets no tag.
        HttpClientHolder.getInstance().getClient().sendGet(context, url, responseHandler);
        // Blocks until onSuccess or onFailure quits the Looper; if neither is called, the thread
        // stays here.
        Looper.loop();
    }

}
