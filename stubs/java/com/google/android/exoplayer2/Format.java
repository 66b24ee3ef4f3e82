/* Stand-in (stubs/) for ExoPlayer 2: the served ExoPlayer 2.19 has another API; no decoding. */
package com.google.android.exoplayer2;

/** A media format; the stand-in never reports one. */
public final class Format {
}
