/* Stand-in (stubs/) for ExoPlayer 2: the served ExoPlayer 2.19 has another API; no decoding. */
package com.google.android.exoplayer2;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** Player events, delivered on the thread that created the player. */
    interface EventListener {

        void onLoadingChanged(boolean isLoading);

        void onPlayerError(ExoPlaybackException error);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPositionDiscontinuity();

        void onTimelineChanged(Timeline timeline, Object manifest);
    }
}
