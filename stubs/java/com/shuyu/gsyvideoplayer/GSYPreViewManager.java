// Stand-in for the GSY video player's GSYPreViewManager: the preview player manager.
package com.shuyu.gsyvideoplayer;

/**
 * The stand-in plays no previews, so it holds no preview media player.
 */
public class GSYPreViewManager {

    private static GSYPreViewManager instance;

    public static synchronized GSYPreViewManager instance() {
        if (instance == null)
            instance = new GSYPreViewManager();
        return instance;
    }

    /** Nothing to release: no preview player is ever made. */
    public void releaseMediaPlayer() {
    }
}
