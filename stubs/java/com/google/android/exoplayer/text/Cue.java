// Stand-in for ExoPlayer 1.x's text.Cue, as the WebVTT classes use it.
package com.google.android.exoplayer.text;

/**
 * A piece of subtitle text, with an optional line and horizontal position.
 */
public class Cue {

    /** A line or position that was not given. */
    public static final float DIMEN_UNSET = Float.MIN_VALUE;

    public final CharSequence text;
    /** Line: a line number, or a fraction of the height when given as a percentage. */
    public final float line;
    /** Horizontal position as a fraction of the width. */
    public final float position;

    public Cue(CharSequence text, float line, float position) {
        this.text = text;
        this.line = line;
        this.position = position;
    }
}
