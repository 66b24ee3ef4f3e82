/* Stand-in (stubs/) for ExoPlayer 2: the served ExoPlayer 2.19 has another API; no decoding. */
package com.google.android.exoplayer2.extractor;

import java.io.IOException;
import java.io.InputStream;

/** Reads a container's header: {duration in ms or -1, width, height}. */
public interface ExtractorsFactory {

    long[] readHeader(InputStream input) throws IOException;
}
