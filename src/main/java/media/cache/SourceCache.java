/*
 * Caches SourceInfo keyed by URL through store and lookup, with release to end its use.
 */
package media.cache;

import module.media.source.SourceInfo;

public interface SourceCache {



    void store(String url,SourceInfo sourceInfo);

    SourceInfo lookup(String url);

    void release();
}
