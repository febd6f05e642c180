// Stand-in for ExoPlayer 1.x's util.Util, the one search WebvttSubtitle calls.
package com.google.android.exoplayer.util;

/**
 * Search helpers.
 */
public final class Util {

    private Util() {
    }

    /**
     * Index of the first element of the sorted array greater than value (or equal to it, when
     * inclusive); array.length when there is none, or the last index when stayInBounds.
     */
    public static int binarySearchCeil(long[] array, long value, boolean inclusive, boolean stayInBounds) {
        int low = 0;
        int high = array.length;
        while (low < high) {
            int middle = (low + high) >>> 1;
            if (array[middle] < value || (!inclusive && array[middle] == value))
                low = middle + 1;
            else
                high = middle;
        }
        return stayInBounds ? Math.min(low, array.length - 1) : low;
    }
}
