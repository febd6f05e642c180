/*
 * Builds SourceCache instances: a DiskCache for the given context, or a NullCache from
 * createMemoryCache.
 */
package media.cache;

import android.content.Context;

public class CacheFactory {


    public static SourceCache createDiskCache(Context context){

        return new DiskCache(context);
    }

    public static SourceCache createMemoryCache(){
        return new NullCache();
    }
}
