// Stand-in for the GSY video player's GSYVideoPlayer: a player view over the platform VideoView.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

/**
 * Plays one URL in a VideoView. Every player that is set up can be released at once with
 * {@link #releaseAllVideos()}.
 */
public class GSYVideoPlayer extends FrameLayout {

    protected final VideoView videoView;
    private String url;
    private boolean rotateViewAuto = true;
    private boolean showFullAnimation = true;
    private boolean started;

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the URL to play; false when there is no URL. This player streams and keeps no
     * local copy, whatever cacheWithPlay and cachePath ask.
     */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        if (TextUtils.isEmpty(url))
            return false;
        if (started)
            videoView.stopPlayback();
        started = false;
        this.url = url;
        GSYVideoManager.instance().add(this);
        return true;
    }

    /** With touch on, a tap on the video shows the play/pause/seek controls. */
    public void setIsTouchWiget(boolean isTouchWiget) {
        // Touch on attaches the platform MediaController here; in the real player this flag turns
        // on swipe gestures for seeking, volume and brightness.
        videoView.setMediaController(isTouchWiget ? new MediaController(getContext()) : null);
    }

    /** With auto rotation on, the screen follows the device's orientation while playing. */
    public void setRotateViewAuto(boolean rotateViewAuto) {
        this.rotateViewAuto = rotateViewAuto;
    }

    /** With the animation on, the video fades in when it starts. */
    public void setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
    }

    /** What the start button does: starts the set URL, or resumes it after a pause. */
    public void startButtonLogic() {
        if (url == null)
            return;
        if (!started) {
            boolean hardware = GSYVideoManager.instance().getVideoType() == GSYVideoManager.TYPE_HARDWARE;
            videoView.setLayerType(hardware ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
            if (rotateViewAuto && getContext() instanceof Activity)
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // Here the flag fades the video in at start, while in the real player it animates the
            // switch to full screen.
            if (showFullAnimation) {
                videoView.setAlpha(0f);
                videoView.animate().alpha(1f).setDuration(300);
            }
            videoView.setVideoURI(Uri.parse(url));
            started = true;
        }
        videoView.start();
    }

    public void onVideoPause() {
        videoView.pause();
    }

    /** Stops playback and frees the media player; the URL stays set. */
    public void release() {
        videoView.stopPlayback();
        started = false;
        GSYVideoManager.instance().remove(this);
    }

    /** Releases every player that is set up. */
    public static void releaseAllVideos() {
        GSYVideoManager.instance().releaseAll();
    }
}
