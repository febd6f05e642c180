/*
 * Pairs a download's worker with the listener that receives its reports. DownloadManager keeps one
 * per URL and may replace the listener while the download runs; the url argument is not stored.
 */
package download.task;

import download.DownloadListener;
import download.DownloadThread;

public class DownloadTask {

    DownloadThread thread;

    DownloadListener listener;

    public DownloadTask(String url, DownloadThread thread,
                        DownloadListener listener) {
        this.thread = thread;
        this.listener = listener;

    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * The download's worker, as a Runnable.
     */
    public Runnable getThread() {
        return thread;
    }
}
