/* Stand-in (stubs/) for ExoPlayer 2: the served ExoPlayer 2.19 has another API; no decoding. */
package com.google.android.exoplayer2.source;

import java.io.IOException;

/** Plays its sources together: the longest duration, the first known video size. */
public final class MergingMediaSource implements MediaSource {

    private final MediaSource[] sources;

    public MergingMediaSource(MediaSource... sources) {
        this.sources = sources;
    }

    @Override
    public long[] prepareSource() throws IOException {
        long[] merged = {-1, 0, 0};
        for (MediaSource source : sources) {
            long[] header = source.prepareSource();
            merged[0] = Math.max(merged[0], header[0]);
            if (merged[1] == 0) {
                merged[1] = header[1];
                merged[2] = header[2];
            }
        }
        return merged;
    }
}
