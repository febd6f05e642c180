// Stand-in for ExoPlayer 1.x's util.Assertions, as WebvttSubtitle calls it.
package com.google.android.exoplayer.util;

/**
 * Argument checks.
 */
public final class Assertions {

    private Assertions() {
    }

    /** Throws IllegalArgumentException when the expression is false. */
    public static void checkArgument(boolean expression) {
        if (!expression)
            throw new IllegalArgumentException();
    }
}
