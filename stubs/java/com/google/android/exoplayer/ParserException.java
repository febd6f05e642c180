// Stand-in for ExoPlayer 1.x's ParserException, as the WebVTT parser throws it.
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * Thrown when media data cannot be parsed.
 */
public class ParserException extends IOException {

    public ParserException(String message) {
        super(message);
    }
}
