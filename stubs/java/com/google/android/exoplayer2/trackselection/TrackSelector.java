/* Stand-in (stubs/) for ExoPlayer 2: the served ExoPlayer 2.19 has another API; no decoding. */
package com.google.android.exoplayer2.trackselection;

/** Picks the tracks to play; the stand-in plays no tracks. */
public abstract class TrackSelector {
}
