// Stand-in for ExoPlayer 1.x's text.webvtt.WebvttCueParser: reads WebVTT cue blocks.
package com.google.android.exoplayer.text.webvtt;

import com.google.android.exoplayer.util.ParsableByteArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads cue blocks: an optional id line, "start --> end [settings]", then text lines up to a blank
 * line. NOTE and STYLE blocks and cues with bad timings are skipped.
 */
public final class WebvttCueParser {

    private static final Pattern TIMING = Pattern.compile("^\\s*(\\S+)\\s+-->\\s+(\\S+)(.*)$");
    private static final Pattern SKIPPED_BLOCK = Pattern.compile("^(NOTE|STYLE)([ \t].*)?$");
    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    /** Fills the builder with the next valid cue; false when the input has no more. */
    public boolean parseNextValidCue(ParsableByteArray input, WebvttCue.Builder builder) {
        String line;
        while ((line = input.readLine()) != null) {
            if (line.trim().length() == 0)
                continue;
            if (SKIPPED_BLOCK.matcher(line).matches()) {
                skipBlock(input);
                continue;
            }
            String timing = line;
            if (!line.contains("-->")) {
                // the first line is the cue's id
                timing = input.readLine();
                if (timing == null)
                    return false;
                if (timing.trim().length() == 0)
                    continue;
            }
            if (parseCue(timing, input, builder))
                return true;
            skipBlock(input);
        }
        return false;
    }

    /** Reads the timing line's times and settings, then the text; false for a bad timing line. */
    private static boolean parseCue(String timing, ParsableByteArray input, WebvttCue.Builder builder) {
        Matcher matcher = TIMING.matcher(timing);
        if (!matcher.matches())
            return false;
        long start = WebvttParserUtil.parseTimestampUs(matcher.group(1));
        long end = WebvttParserUtil.parseTimestampUs(matcher.group(2));
        if (start < 0 || end < 0)
            return false;
        builder.setStartTime(start).setEndTime(end);
        for (String setting : matcher.group(3).trim().split("[ \t]+"))
            parseSetting(setting, builder);
        StringBuilder text = new StringBuilder();
        String line;
        while ((line = input.readLine()) != null && line.trim().length() > 0) {
            if (text.length() > 0)
                text.append('\n');
            text.append(line);
        }
        // Text is kept plain here: tags are dropped, while ExoPlayer's parser turns b, i and u
        // tags into styling spans.
        builder.setText(plainText(text.toString()));
        return true;
    }

    /** Takes "line:" and "position:" (a number, or a percentage); other settings are ignored. */
    private static void parseSetting(String setting, WebvttCue.Builder builder) {
        int colon = setting.indexOf(':');
        if (colon <= 0)
            return;
        String name = setting.substring(0, colon);
        String value = setting.substring(colon + 1);
        int comma = value.indexOf(',');
        if (comma >= 0)
            value = value.substring(0, comma);
        try {
            boolean percent = value.endsWith("%");
            float number = Float.parseFloat(percent ? value.substring(0, value.length() - 1) : value);
            if ("line".equals(name))
                builder.setLine(percent ? number / 100 : number);
            else if ("position".equals(name) && percent)
                builder.setPosition(number / 100);
        } catch (NumberFormatException e) {
            // a bad value leaves the default placement
        }
    }

    /** Drops tags and resolves the character references WebVTT text may hold. */
    private static String plainText(String text) {
        return TAG.matcher(text).replaceAll("").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&nbsp;", "\u00A0").replace("&lrm;", "\u200E").replace("&rlm;", "\u200F")
                .replace("&amp;", "&");
    }

    private static void skipBlock(ParsableByteArray input) {
        String line;
        while ((line = input.readLine()) != null && line.trim().length() > 0) {
        }
    }
}
