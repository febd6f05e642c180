package app;

import android.content.Context;

import java.util.HashMap;

/**
 * Holds no state; the constructor ignores the context.
 */
public class AppCache {

    public AppCache(Context context) {
        new HashMap<>();
    }
}
