// Stand-in for the GSY video player's GSYVideoManager: the shared state of the player views.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the render type the players use and the players that are set up.
 */
public class GSYVideoManager {

    /** Render type: the default (software) layer. */
    public static final int TYPE_DEFAULT = 0;
    /** Render type: a hardware layer. */
    public static final int TYPE_HARDWARE = 1;

    private static GSYVideoManager instance;

    private final Set<GSYVideoPlayer> players =
            Collections.newSetFromMap(new WeakHashMap<GSYVideoPlayer, Boolean>());
    private int videoType = TYPE_DEFAULT;

    public static synchronized GSYVideoManager instance() {
        if (instance == null)
            instance = new GSYVideoManager();
        return instance;
    }

    /** Sets the render type ({@link #TYPE_DEFAULT} or {@link #TYPE_HARDWARE}) of players started from now on. */
    public void setVideoType(Context context, int type) {
        videoType = type;
    }

    public int getVideoType() {
        return videoType;
    }

    void add(GSYVideoPlayer player) {
        players.add(player);
    }

    void remove(GSYVideoPlayer player) {
        players.remove(player);
    }

    /** Releases every player that is set up. */
    void releaseAll() {
        for (GSYVideoPlayer player : new ArrayList<GSYVideoPlayer>(players))
            player.release();
    }
}
