/* Stand-in for ExoPlayer, which no registry here serves (see README). */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
    /** Reads the source and returns the media's length in milliseconds. */
    long load() throws IOException;
}
