/* Stand-in (stubs/) for ExoPlayer 2: the served ExoPlayer 2.19 has another API; no decoding. */
package com.google.android.exoplayer2.source;

import java.io.IOException;

/** Media the player prepares; prepareSource runs on the player's loading thread. */
public interface MediaSource {

    /** Opens the media and reads its header: {duration in ms or -1, width, height}. */
    long[] prepareSource() throws IOException;
}
