/*
 * Wraps one DownloadManager download: setDownloadInfo, and optionally setUpdateListener, come
 * before start, which registers this object as the download's listener. Intermediate results are
 * dropped, and the final one is posted to the main looper and turned into a file path or an error.
 */
package download.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.util.FileUtil;

import download.DownloadListener;
import download.DownloadManager;
import download.DownloadResult;
import download.info.DownloadInfo;

import java.io.File;

/**
 * Downloads the upgrade APK through DownloadManager into FileUtil.downloadDir, then tells the
 * UpdateListener on the main thread: onComplete with the file's path, or onError.
 */
public class AppUpdater implements DownloadListener {

    public interface UpdateListener {
        void onComplete(int state, String path);

        void onError(Object error);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UpdateListener listener;
    private DownloadInfo info;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public void setUpdateListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void setDownloadInfo(DownloadInfo info) {
        this.info = info;
    }

    public void start() {
        // info must be set before start; an empty path is filled with the shared download
        // directory, and the finished file's path is later built from it.
        if (TextUtils.isEmpty(info.getPath())) {
            info.setPath(FileUtil.downloadDir);
        }
        DownloadManager.getInstance(context).download(info, this);
    }

    /**
     * Runs on the download thread; only the end states are passed on.
     */
    @Override
    public void onResult(final DownloadResult result) {
        final int state = result.getStatus();
        // Intermediate states such as progress updates return here without touching the main
        // thread.
        if (state != DownloadInfo.STATUS_COMPLETE && state != DownloadInfo.STATUS_ERROR) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // listener is read when the task runs, so clearing it beforehand drops the result.
                if (listener == null) return;
                if (state == DownloadInfo.STATUS_COMPLETE) {
                    // The full path joins info's directory with the reported file name.
                    listener.onComplete(state, new File(info.getPath(), result.getFileName()).getAbsolutePath());
                } else {
                    listener.onError(result);
                }
            }
        });
    }
}
