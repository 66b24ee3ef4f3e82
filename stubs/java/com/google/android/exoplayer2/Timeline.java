/* Stand-in (stubs/) for ExoPlayer 2: the served ExoPlayer 2.19 has another API; no decoding. */
package com.google.android.exoplayer2;

/** The media structure; the stand-in never reports one. */
public final class Timeline {
}
