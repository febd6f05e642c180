// Stand-in for ExoPlayer 1.x's util.ParsableByteArray, the line reading the WebVTT parser does.
package com.google.android.exoplayer.util;

import java.nio.charset.Charset;

/**
 * A byte array read from a position up to a limit.
 */
public final class ParsableByteArray {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private byte[] data = new byte[0];
    private int position;
    private int limit;

    /** Reads data from 0 up to limit. */
    public void reset(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        this.position = 0;
    }

    public void setPosition(int position) {
        if (position < 0 || position > limit)
            throw new IllegalArgumentException("position " + position + " outside 0.." + limit);
        this.position = position;
    }

    /**
     * Reads UTF-8 text up to the next line end ("\n", "\r" or "\r\n"); null at the limit.
     */
    public String readLine() {
        if (position >= limit)
            return null;
        int end = position;
        while (end < limit && data[end] != '\n' && data[end] != '\r')
            end++;
        String line = new String(data, position, end - position, UTF_8);
        position = end;
        if (position < limit && data[position] == '\r')
            position++;
        if (position < limit && data[position] == '\n')
            position++;
        return line;
    }
}
