// Stand-in for ExoPlayer 1.x's text.webvtt.WebvttParserUtil: the header check and timestamps.
package com.google.android.exoplayer.text.webvtt;

import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.util.ParsableByteArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the WebVTT parsers.
 */
public final class WebvttParserUtil {

    private static final Pattern HEADER = Pattern.compile("^\uFEFF?WEBVTT([ \t].*)?$");
    private static final Pattern TIMESTAMP = Pattern.compile("^(?:(\\d+):)?(\\d{2}):(\\d{2})\\.(\\d{3})$");

    private WebvttParserUtil() {
    }

    /** Reads the first line and checks that it is "WEBVTT", optionally followed by a space or tab and text. */
    public static void validateWebvttHeaderLine(ParsableByteArray input) throws ParserException {
        String line = input.readLine();
        if (line == null || !HEADER.matcher(line).matches())
            throw new ParserException("Expected WEBVTT. Got " + line);
    }

    /** "hh:mm:ss.ttt" or "mm:ss.ttt" in microseconds, or -1 when it is not a timestamp. */
    public static long parseTimestampUs(String timestamp) {
        // A malformed timestamp gives -1 here, unlike ExoPlayer's parseTimestampUs, which throws
        // NumberFormatException.
        Matcher matcher = TIMESTAMP.matcher(timestamp);
        if (!matcher.matches())
            return -1;
        long hours = matcher.group(1) == null ? 0 : Long.parseLong(matcher.group(1));
        long minutes = Long.parseLong(matcher.group(2));
        long seconds = Long.parseLong(matcher.group(3));
        if (minutes > 59 || seconds > 59)
            return -1;
        long millis = ((hours * 60 + minutes) * 60 + seconds) * 1000 + Long.parseLong(matcher.group(4));
        return millis * 1000;
    }
}
