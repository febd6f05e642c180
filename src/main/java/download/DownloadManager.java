/*
 * Starts one download per URL and passes its status changes to a listener. download builds a
 * DownloadThread, attaches a TaskObserver, stores a DownloadTask under the URL, then starts the
 * thread. A second call for a URL still in the map only swaps that task's listener. TaskObserver
 * runs on whichever thread reports a change, builds a DownloadResult and calls the task's current
 * listener. COMPLETE and ERROR remove the task so the URL can be downloaded again, while READY and
 * DOWNLOADING leave it in place.
 */
package download;

import android.content.Context;

import download.info.DownloadInfo;
import download.task.DownloadTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class DownloadManager {

    /**
     * Created eagerly, so getInstance's null check makes a new manager only if this public field
     * has been set to null.
     */
    public static DownloadManager instance = new DownloadManager();

    /**
     * Synchronized: download() adds on the caller's thread while finished downloads remove on their
     * worker threads.
     */
    public Map<String, DownloadTask> tasks = Collections.synchronizedMap(new HashMap<String, DownloadTask>());

    /**
     * Static and shared: each getInstance call overwrites it, and each new DownloadThread is given
     * whatever context was set last.
     */
    public static Context context;

    private DownloadManager() {
    }

    /**
     * Replaces the shared context on every call, even when the manager already exists.
     */
    public static DownloadManager getInstance(Context context) {
        DownloadManager.context = context;
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * The lock on the manager keeps the contains check and the put together against other download
     * calls. Worker threads remove entries through the synchronized map without this lock. A null
     * listener is allowed; the observer then skips reporting.
     */
    public synchronized void download(final DownloadInfo info,
                                      DownloadListener listener) {
        String url = info.getUrl();
        if (containsTask(url)) {
            updateListener(url, listener);
        } else {
            DownloadThread thread = new
                    DownloadThread(info, DownloadInfo.STATUS_READY, context);

            thread.addObserver(new TaskObserver());
            DownloadTask downloadTask = new DownloadTask(url, thread,
                    listener);
            // The task must be in the map before start, because start reports READY at once on
            // this thread and the observer looks the task up by URL.
            tasks.put(url, downloadTask);
            thread.start();
        }
    }

    boolean containsTask(String url) {
        return tasks.containsKey(url);
    }

    /**
     * Does nothing when no task is stored for the URL, for example after it completed or failed.
     */
    public void updateListener(String url, DownloadListener listener) {
        DownloadTask task = tasks.get(url);
        if (task == null) return;

        task.setListener(listener);
    }

    /**
     * notifyObservers calls update synchronously, so it runs on the thread that changed the
     * status: the caller of download for READY, and the worker thread otherwise.
     */
    public class TaskObserver implements Observer {

        @Override
        public void update(Observable observable, Object arg) {
            DownloadThread thread = (DownloadThread) observable;
            String url = thread.info.getUrl();
            switch (thread.status) {
                case DownloadInfo.STATUS_COMPLETE: {
                    // remove rather than get: the finished task leaves the map before the listener
                    // runs, so calling download for the same URL from onResult starts a new
                    // download.
                    DownloadTask task = tasks.remove(url);
                    // null when no task is stored for this URL; no listener is called then.
                    if (task == null) return;

                    DownloadListener l = task.getListener();
                    if (l == null) return;

                    DownloadResult result = new DownloadResult(url,
                            DownloadInfo.STATUS_COMPLETE);
                    result.setFileName(thread.info.getFileName());
                    // Percentage from the last onProgress byte counts; 0 if the total was 0.
                    result.progress = thread.getProgress();
                    l.onResult(result);
                    break;
                }
                case DownloadInfo.STATUS_ERROR: {
                    DownloadTask task = tasks.remove(url);
                    if (task == null) return;


                    DownloadListener l = task.getListener();
                    if (l == null) return;

                    // An ERROR result sets no progress, so its getProgress returns 0.
                    DownloadResult result = new DownloadResult(url,
                            DownloadInfo.STATUS_ERROR);
                    result.setFileName(thread.info.getFileName());
                    l.onResult(result);
                    break;
                }
                case DownloadInfo.STATUS_READY: {
                    DownloadTask task = tasks.get(url);
                    if (task == null) return;

                    DownloadListener l = task.getListener();
                    if (l == null) return;

                    DownloadResult result = new DownloadResult(url,
                            DownloadInfo.STATUS_READY);
                    result.setFileName(thread.info.getFileName());
                    l.onResult(result);
                    break;
                }
                case DownloadInfo.STATUS_DOWNLOADING: {
                    DownloadTask task = tasks.get(url);
                    if (task == null) return;

                    DownloadListener l = task.getListener();
                    if (l == null) return;

                    // Progress from the latest byte counts, for example 512 of 2048 bytes gives
                    // 25.
                    DownloadResult result = new DownloadResult(url,
                            DownloadInfo.STATUS_DOWNLOADING);
                    result.setFileName(thread.info.getFileName());
                    result.progress = thread.getProgress();
                    l.onResult(result);
                    break;
                }
            }
        }
    }
}
