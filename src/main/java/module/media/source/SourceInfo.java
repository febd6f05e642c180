/*
 * Declares no fields; the fixed serialVersionUID keeps DiskCache files readable across compatible
 * class changes.
 */
package module.media.source;

import java.io.Serializable;

/**
 * What is known of a media source; kept by a SourceCache under the source's url.
 */
public class SourceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
