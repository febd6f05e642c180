// Stand-in for ExoPlayer 1.x's text.Subtitle, the interface WebvttSubtitle implements.
package com.google.android.exoplayer.text;

import java.util.List;

/**
 * Timed cues; event times are the times at which the shown cues change, in microseconds.
 */
public interface Subtitle {

    /** Index of the first event after timeUs, or -1 when there is none. */
    int getNextEventTimeIndex(long timeUs);

    int getEventTimeCount();

    long getEventTime(int index);

    /** The cues shown at timeUs. */
    List<Cue> getCues(long timeUs);
}
