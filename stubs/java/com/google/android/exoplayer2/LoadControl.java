/* Stand-in (stubs/) for ExoPlayer 2: the served ExoPlayer 2.19 has another API; no decoding. */
package com.google.android.exoplayer2;

/** Buffering policy handed to the player; the stand-in has none to apply. */
public interface LoadControl {
}
