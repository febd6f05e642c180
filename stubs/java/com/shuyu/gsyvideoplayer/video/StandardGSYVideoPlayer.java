// Stand-in for the GSY video player's StandardGSYVideoPlayer: the player with a top bar (back
// button and title), built in code.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoPlayer;

import java.io.File;

/**
 * Player view with a back button (hidden until shown) and the title above the video.
 */
public class StandardGSYVideoPlayer extends GSYVideoPlayer {

    private final Button backButton;
    private final TextView titleText;

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new Button(context);
        backButton.setText("\u2190");
        backButton.setVisibility(View.GONE);
        bar.addView(backButton);
        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        bar.addView(titleText);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /** Also shows the title. */
    @Override
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        if (!super.setUp(url, cacheWithPlay, cachePath, title))
            return false;
        titleText.setText(title);
        return true;
    }

    /**
     * The back button is a Button here; in the real player it is an ImageView.
     */
    public Button getBackButton() {
        return backButton;
    }
}
