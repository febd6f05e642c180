// Stand-in for ExoPlayer 1.x's text.webvtt.WebvttCue, as WebvttParser and WebvttSubtitle use it.
package com.google.android.exoplayer.text.webvtt;

import com.google.android.exoplayer.text.Cue;

/**
 * A WebVTT cue: text shown from startTime (inclusive) to endTime (exclusive), in microseconds.
 */
public final class WebvttCue extends Cue {

    public final long startTime;
    public final long endTime;

    /** A cue without times or placement, for text merged from several cues. */
    public WebvttCue(CharSequence text) {
        this(0, 0, text, DIMEN_UNSET, DIMEN_UNSET);
    }

    public WebvttCue(long startTime, long endTime, CharSequence text, float line, float position) {
        super(text, line, position);
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /** True when the cue has no line or position setting, so it goes in the default place. */
    public boolean isNormalCue() {
        return line == DIMEN_UNSET && position == DIMEN_UNSET;
    }

    /** Collects one cue's parts while it is parsed. */
    public static final class Builder {
        private long startTime;
        private long endTime;
        private CharSequence text;
        private float line;
        private float position;

        public Builder() {
            reset();
        }

        /** Clears every part. */
        public void reset() {
            startTime = 0;
            endTime = 0;
            text = null;
            line = DIMEN_UNSET;
            position = DIMEN_UNSET;
        }

        public WebvttCue build() {
            return new WebvttCue(startTime, endTime, text, line, position);
        }

        public Builder setStartTime(long time) {
            startTime = time;
            return this;
        }

        public Builder setEndTime(long time) {
            endTime = time;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setLine(float line) {
            this.line = line;
            return this;
        }

        public Builder setPosition(float position) {
            this.position = position;
            return this;
        }
    }
}
