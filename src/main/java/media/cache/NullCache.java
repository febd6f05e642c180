/*
 * Implements SourceCache by keeping nothing: lookup returns null for every URL, and store and
 * release do nothing.
 */
package media.cache;

import module.media.source.SourceInfo;

public class NullCache implements SourceCache {


    @Override
    public SourceInfo lookup(String url) {
        return null;
    }

    @Override
    public void store(String url, SourceInfo sourceInfo) {

    }

    @Override
    public void release() {

    }
}
