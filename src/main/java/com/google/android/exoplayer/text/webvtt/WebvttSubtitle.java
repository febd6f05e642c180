/*
 * Holds parsed WebVTT cues and answers two kinds of query: which cue start or end times come after
 * a given time, using a sorted copy of all times, and which cues are active at a time, by scanning
 * every cue and merging active normal cues into one multi-line cue.
 */
package com.google.android.exoplayer.text.webvtt;

import android.text.SpannableStringBuilder;

import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.Subtitle;
import com.google.android.exoplayer.util.Assertions;
import com.google.android.exoplayer.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class WebvttSubtitle implements Subtitle {
    private final int cueCount;
    private final List<WebvttCue> cueList;
    /**
     * Start and end times interleaved by cue index: cue i's start is at 2*i and its end at 2*i+1,
     * so two cues give four entries.
     */
    private final long[] cueTimes;
    /**
     * The same values sorted ascending for event-time lookups; duplicate times are kept.
     */
    private final long[] sortedTimes;

    public WebvttSubtitle(List<WebvttCue> cues) {
        this.cueList = cues;
        this.cueCount = cues.size();
        this.cueTimes = new long[(this.cueCount * 2)];
        for (int cueIndex = 0; cueIndex < this.cueCount; cueIndex++) {
            WebvttCue cue = cues.get(cueIndex);
            this.cueTimes[cueIndex * 2] = cue.startTime;
            this.cueTimes[(cueIndex * 2) + 1] = cue.endTime;
        }
        this.sortedTimes = Arrays.copyOf(this.cueTimes, this.cueTimes.length);
        Arrays.sort(this.sortedTimes);
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        // Finds the first time strictly greater than timeUs: with sorted times 0, 1000, 2000, 3000
        // and timeUs 1000 it returns 2, and past the last time it returns the length, mapped to
        // -1.
        int index = Util.binarySearchCeil(this.sortedTimes, timeUs, false, false);
        return index < this.sortedTimes.length ? index : -1;
    }

    @Override
    public int getEventTimeCount() {
        return this.sortedTimes.length;
    }

    @Override
    public long getEventTime(int index) {
        Assertions.checkArgument(index >= 0);
        Assertions.checkArgument(index < this.sortedTimes.length);
        return this.sortedTimes[index];
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        List<Cue> cues = null;
        WebvttCue firstNormalCue = null;
        SpannableStringBuilder normalCueTextBuilder = null;
        for (int i = 0; i < this.cueCount; i++) {
            // Start is inclusive and end exclusive, so a cue from 1000 to 2000 is active at 1000
            // but not at 2000.
            if (this.cueTimes[i * 2] <= timeUs && timeUs < this.cueTimes[(i * 2) + 1]) {
                if (cues == null) {
                    cues = new ArrayList();
                }
                WebvttCue cue = this.cueList.get(i);
                // Normal cues that are active at the same time are merged into one cue.
                if (cue.isNormalCue()) {
                    if (firstNormalCue == null) {
                        firstNormalCue = cue;
                    } else if (normalCueTextBuilder == null) {
                        normalCueTextBuilder = new SpannableStringBuilder();
                        normalCueTextBuilder.append(firstNormalCue.text).append("\n").append(cue.text);
                    } else {
                        normalCueTextBuilder.append("\n").append(cue.text);
                    }
                } else {
                    cues.add(cue);
                }
            }
        }
        // Normal cues end up after all other active cues; when only one normal cue is active, that
        // cue object itself is returned.
        if (normalCueTextBuilder != null) {
            cues.add(new WebvttCue(normalCueTextBuilder));
        } else if (firstNormalCue != null) {
            cues.add(firstNormalCue);
        }
        return cues != null ? cues : Collections.emptyList();
    }
}
