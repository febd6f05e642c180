// Stand-in for ExoPlayer 1.x's text.SubtitleParser, the interface WebvttParser implements.
package com.google.android.exoplayer.text;

import com.google.android.exoplayer.ParserException;

/**
 * Parses subtitle data of one format.
 */
public interface SubtitleParser {

    boolean canParse(String mimeType);

    Subtitle parse(byte[] bytes, int offset, int length) throws ParserException;
}
