/*
 * Plays one media URL, or a URL merged with a second source, through an ExoPlayer shown in the
 * given player view. Player state callbacks drive two timers. A repeating position timer reports
 * progress to the listener, and a one-shot buffer watch seeks one second ahead when buffering
 * stalls after ready playback. Both timers post their work through TaskRunner before they touch
 * the player. release frees the player, so no other method should be called after it.
 */
package com.brasario.watch;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.brasario.util.TaskRunner;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayer implements ExoPlayer.EventListener, VideoRendererEventListener {
    public enum ScaleMode {Fit, Fill}

    private ScaleMode scaleMode = ScaleMode.Fit;
    private int videoWidth;
    private int videoHeight;
    /**
     * True from construction until the first STATE_READY, which is reported as onPlayerPrepared
     * instead of as a normal ready transition.
     */
    private boolean awaitingFirstReady;
    private SimpleExoPlayerView playerView;
    /**
     * Mirrors the last play or pause call; isPlaying returns this flag, not the player's own
     * state.
     */
    private boolean playWhenReady;
    private SimpleExoPlayer player;
    private PlayerListener listener;
    private Timer bufferTimer;
    private Timer positionTimer;
    /**
     * Last position sent to the listener, so updates go out only when the position has moved.
     */
    private long lastPosition;
    /**
     * Buffered percentage taken when a buffer watch starts; the stall check compares the current
     * value against it.
     */
    private float lastBufferedPercent;
    private boolean isLocal;
    /**
     * Set on each STATE_READY and cleared whenever a buffer watch fires, so a skip happens only
     * for buffering that follows ready playback.
     */
    private boolean wasReady;

    public VideoPlayer(Context context, SimpleExoPlayerView playerView, Uri url, Uri urlToMerge, boolean isLocal) {
        this.playerView = playerView;
        this.isLocal = isLocal;

        final Handler mainHandler = new Handler();
        DefaultLoadControl loadControl = new DefaultLoadControl();
        TrackSelector trackSelector = new DefaultTrackSelector(mainHandler);
        this.player = ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl);
        playerView.setPlayer(player);

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "exoplayer"));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        awaitingFirstReady = true;

        // Without urlToMerge, one extractor source plays url. Otherwise urlToMerge and url are
        // loaded as separate sources and merged, so their tracks play together.
        if (urlToMerge == null) {
            player.prepare(new ExtractorMediaSource(url, dataSourceFactory, extractorsFactory, null, null));
        } else {
            MediaSource audioSource = new ExtractorMediaSource(urlToMerge, dataSourceFactory, extractorsFactory, mainHandler, null);
            MediaSource videoSource = new ExtractorMediaSource(url, dataSourceFactory, extractorsFactory, mainHandler, null);
            MergingMediaSource mergingMediaSource = new MergingMediaSource(audioSource, videoSource);
            player.prepare(mergingMediaSource);
        }

        player.addListener(this);
        player.setVideoDebugListener(this);
    }

    private void startBufferWatch() {
        // Position reports pause while buffering; the ready state restarts them.
        stopPositionUpdates();
        stopBufferWatch();
        // The stall check runs once, after 1 s for local media or 3 s otherwise. Example: ready
        // playback starts buffering at 40 %. If it is still buffering at 40 % when the timer
        // fires, the position jumps from 12,000 ms to 13,000 ms.
        lastBufferedPercent = player.getBufferedPercentage();
        bufferTimer = new Timer();
        bufferTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        // Still buffering without progress: skip one second ahead
                        if (player.getPlaybackState() == ExoPlayer.STATE_BUFFERING && wasReady && player.getBufferedPercentage() == lastBufferedPercent) {
                            seekTo(((int) getPosition()) + 1000);
                        }
                        // Cleared whether or not a skip happened, so a further skip needs a fresh
                        // ready state first.
                        wasReady = false;
                    }
                });
            }
        }, isLocal ? 1000 : 3000);
    }

    private void stopBufferWatch() {
        if (bufferTimer != null) {
            bufferTimer.cancel();
            bufferTimer = null;
        }
    }

    private void startPositionUpdates() {
        stopPositionUpdates();
        positionTimer = new Timer();
        positionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        // The null check guards the posted runnable, which can run after the timer
                        // has fired.
                        if (player != null) {
                            if (player.getCurrentPosition() != lastPosition) {
                                lastPosition = player.getCurrentPosition();
                                if (listener != null) {
                                    listener.updateProgress(lastPosition);
                                }
                            }
                        }
                    }
                });
            }
        }, 500, 500);
    }

    private void stopPositionUpdates() {
        if (positionTimer != null) {
            positionTimer.cancel();
        }
    }

    public void release() {
        stopPositionUpdates();
        stopBufferWatch();
        // This resets the view's resize mode only when a video size is known; otherwise it only
        // resets the field.
        setScaleMode(ScaleMode.Fit);
        playerView.setPlayer(null);
        player.removeListener(this);
        player.setVideoListener(null);
        player.setVideoDebugListener(null);
        player.release();
    }

    void seekTo(int position) {
        player.seekTo(position);
    }

    public void setScaleMode(ScaleMode scaleMode) {
        // Without a view or a reported video size, scaling falls back to Fit and leaves the view
        // unchanged.
        if (playerView == null || getVideoWidth() <= 0 || getVideoHeight() <= 0) {
            this.scaleMode = ScaleMode.Fit;
        } else {
            if (scaleMode == ScaleMode.Fit) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                this.scaleMode = ScaleMode.Fit;
            } else {
                // Example: a 1080 by 1920 view has a ratio of 0.5625 and a 1920 by 1080 video has
                // 1.778. viewRatio is lower, so the height is fixed and the video's width runs
                // past the view's sides.
                float viewRatio = 1.0F * playerView.getMeasuredWidth() / playerView.getMeasuredHeight();
                float videoRatio = 1.0F * getVideoWidth() / getVideoHeight();
                // When the ratios are within 0.01 of each other, neither the resize mode nor
                // scaleMode changes.
                if (Math.abs(viewRatio - videoRatio) > 0.01) {
                    if (viewRatio > videoRatio) {
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                        this.scaleMode = ScaleMode.Fill;
                    } else if (viewRatio < videoRatio) {
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                        this.scaleMode = ScaleMode.Fill;
                    } else {
                        this.scaleMode = ScaleMode.Fit;
                    }
                }
            }
        }
    }

    public void setListener(PlayerListener playerListener) {
        this.listener = playerListener;
    }

    void play() {
        player.setPlayWhenReady(true);
        playWhenReady = true;
    }

    void pause() {
        player.setPlayWhenReady(false);
        playWhenReady = false;
    }

    long getPosition() {
        return player.getCurrentPosition();
    }

    long getDuration() {
        return player.getDuration();
    }

    boolean isPlaying() {
        return playWhenReady;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public ScaleMode getScaleMode() {
        return scaleMode;
    }

    /**
     * Calls setScaleMode, so a Fill request may still end as Fit when no video size is known.
     */
    public void toggleScaleMode() {
        if (scaleMode == ScaleMode.Fit) {
            setScaleMode(ScaleMode.Fill);
        } else {
            setScaleMode(ScaleMode.Fit);
        }
    }

    public interface PlayerListener {
        void onPlayerPrepared();

        void onPlaybackStarted();

        void onPlaybackCompleted();

        void updateProgress(long position);

        void onPlaybackError(String errorMessage);

        void onStateChanged(int state);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (listener != null) {
            // The listener gets only the exception's localized message.
            listener.onPlaybackError(error.getLocalizedMessage());
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // On the first ready with a listener set, onPlayerPrepared fires, position updates start
        // and the method returns, so onStateChanged is not sent for this transition. With no
        // listener, the first ready falls through to the normal ready handling.
        if (awaitingFirstReady && playbackState == ExoPlayer.STATE_READY) {
            awaitingFirstReady = false;

            if (listener != null) {
                listener.onPlayerPrepared();
                startPositionUpdates();
                return;
            }
        }

        switch (playbackState) {
            case ExoPlayer.STATE_ENDED:
                if (listener != null) {
                    listener.onPlaybackCompleted();
                }
                stopBufferWatch();
                stopPositionUpdates();
                break;
            case ExoPlayer.STATE_BUFFERING:
                // onPlaybackStarted is sent on every buffering state, and each one arms a fresh
                // buffer watch.
                if (listener != null) {
                    listener.onPlaybackStarted();
                }
                startBufferWatch();
                break;
            case ExoPlayer.STATE_READY:
                // Ready cancels any pending stall check and marks wasReady for the next buffering.
                stopBufferWatch();
                startPositionUpdates();
                wasReady = true;
                break;
        }
        if (listener != null) {
            listener.onStateChanged(playbackState);
        }
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // setScaleMode needs this size; until this callback both values are 0 and Fill is refused.
        this.videoWidth = width;
        this.videoHeight = height;
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }
}
