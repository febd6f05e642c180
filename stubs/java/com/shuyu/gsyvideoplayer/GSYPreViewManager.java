// Stand-in for the GSY video player's GSYPreViewManager: the preview (cover frame) loader.
package com.shuyu.gsyvideoplayer;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads a video's first frame in the background and shows it in a cover view. The reading thread
 * releases its reader when done.
 */
public class GSYPreViewManager {

    private static GSYPreViewManager instance;

    private MediaMetadataRetriever retriever;

    public static synchronized GSYPreViewManager instance() {
        if (instance == null)
            instance = new GSYPreViewManager();
        return instance;
    }

    /** Starts reading the first frame of url; the cover shows it unless released first. */
    public synchronized void loadCover(final String url, final ImageView cover) {
        releaseMediaPlayer();
        final MediaMetadataRetriever reader = new MediaMetadataRetriever();
        retriever = reader;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = null;
                try {
                    if (url.startsWith("http"))
                        reader.setDataSource(url, new HashMap<String, String>());
                    else
                        reader.setDataSource(url);
                    frame = reader.getFrameAtTime(0);
                } catch (RuntimeException e) {
                    // no frame: the cover stays empty
                } finally {
                    try {
                        reader.release();
                    } catch (IOException e) {
                        // nothing left to free
                    }
                }
                final Bitmap shown = frame;
                synchronized (GSYPreViewManager.this) {
                    if (retriever != reader || shown == null)
                        return;
                }
                cover.post(new Runnable() {
                    @Override
                    public void run() {
                        cover.setImageBitmap(shown);
                    }
                });
            }
        }).start();
    }

    /** Lets go of the frame reader: a frame still being read is dropped, not shown. */
    public synchronized void releaseMediaPlayer() {
        retriever = null;
    }
}
