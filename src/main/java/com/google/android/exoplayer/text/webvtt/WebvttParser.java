/*
 * Parses a WebVTT byte range into a WebvttSubtitle by checking the header line, skipping the rest
 * of the header, then collecting every valid cue the cue parser yields.
 */
package com.google.android.exoplayer.text.webvtt;

import android.text.TextUtils;

import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.text.SubtitleParser;
import com.google.android.exoplayer.util.ParsableByteArray;

import java.util.ArrayList;

public final class WebvttParser implements SubtitleParser {
    private final WebvttCueParser cueParser = new WebvttCueParser();
    private final ParsableByteArray buffer = new ParsableByteArray();
    private final WebvttCue.Builder cueBuilder = new WebvttCue.Builder();

    @Override
    public final boolean canParse(String mimeType) {
        return "text/vtt".equals(mimeType);
    }

    @Override
    public final WebvttSubtitle parse(byte[] bytes, int offset, int length) throws ParserException {
        // The limit is offset + length, so offset 10 and length 50 stop reading at byte 60; the
        // buffer and builder fields are reused and overwritten by every call.
        this.buffer.reset(bytes, offset + length);
        this.buffer.setPosition(offset);
        this.cueBuilder.reset();
        WebvttParserUtil.validateWebvttHeaderLine(this.buffer);
        // Skip the rest of the header up to the first empty line.
        while (!TextUtils.isEmpty(this.buffer.readLine())) {
        }
        ArrayList<WebvttCue> subtitles = new ArrayList();
        while (this.cueParser.parseNextValidCue(this.buffer, this.cueBuilder)) {
            subtitles.add(this.cueBuilder.build());
            // Reset after each build so one cue's settings do not carry into the next.
            this.cueBuilder.reset();
        }
        return new WebvttSubtitle(subtitles);
    }
}
