/*
 * Created once in MyApplication.onCreate; its constructor takes a Context and stores nothing.
 */
package app;

import android.content.Context;

public class AppCache {

    public AppCache(Context context) {
    }
}
