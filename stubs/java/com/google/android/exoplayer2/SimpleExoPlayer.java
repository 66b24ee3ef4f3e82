/* Stand-in (stubs/) for ExoPlayer 2: the served ExoPlayer 2.19 has another API; no decoding. */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the prepared source, play/pause, the position and seeking. prepare opens the source on a
 * loading thread (BUFFERING), then goes READY with the duration read from the container, or reports
 * an error. While READY and playing, the position runs with the clock (SystemClock) and ENDED
 * comes at the duration. Events arrive on the thread that created the player.
 */
public class SimpleExoPlayer implements ExoPlayer {

    /** Video size events. */
    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /** An unknown duration. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private VideoListener videoListener;
    private VideoRendererEventListener videoDebugListener;
    private MediaSource source;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = TIME_UNSET;
    private long positionMs;
    private long positionClockMs;

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_READY && durationMs != TIME_UNSET && getCurrentPosition() >= durationMs) {
                setState(STATE_ENDED);
            } else {
                scheduleEndCheck();
            }
        }
    };

    SimpleExoPlayer() {
    }

    public void prepare(final MediaSource mediaSource) {
        source = mediaSource;
        durationMs = TIME_UNSET;
        setPosition(0);
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the container header is read here, unlike ExoPlayer, which goes on
                    // loading and buffering media samples for its renderers, so READY follows as
                    // soon as the header is in.
                    final long[] header = mediaSource.prepareSource();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPrepared(mediaSource, header);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (source == mediaSource) {
                                for (EventListener listener : listeners) {
                                    listener.onPlayerError(new ExoPlaybackException(e));
                                }
                                setState(STATE_IDLE);
                            }
                        }
                    });
                }
            }
        }, "ExoPlayerStandIn:Loader").start();
    }

    private void onPrepared(MediaSource mediaSource, long[] header) {
        if (source != mediaSource) {
            return; // released or prepared again meanwhile
        }
        durationMs = header[0] >= 0 ? header[0] : TIME_UNSET;
        if (header[1] > 0 && header[2] > 0) {
            if (videoListener != null) {
                // Rotation 0 and pixel ratio 1 are fixed and the size comes from a track header in
                // the container, unlike ExoPlayer, which reports the values of the decoded video
                // format.
                videoListener.onVideoSizeChanged((int) header[1], (int) header[2], 0, 1f);
            }
            if (videoDebugListener != null) {
                videoDebugListener.onVideoSizeChanged((int) header[1], (int) header[2], 0, 1f);
            }
        }
        setPosition(positionMs);
        setState(STATE_READY);
    }

    private void setState(final int newState) {
        state = newState;
        scheduleEndCheck();
        final boolean play = playWhenReady;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(play, newState);
                }
            }
        });
    }

    private boolean isRunning() {
        return playWhenReady && state == STATE_READY;
    }

    private void setPosition(long position) {
        if (durationMs != TIME_UNSET) {
            position = Math.min(position, durationMs);
        }
        positionMs = Math.max(0, position);
        positionClockMs = SystemClock.elapsedRealtime();
    }

    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        if (isRunning() && durationMs != TIME_UNSET) {
            handler.postDelayed(endCheck, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    public void setPlayWhenReady(boolean play) {
        if (play != playWhenReady) {
            setPosition(getCurrentPosition());
            playWhenReady = play;
            setState(state);
        }
    }

    public void seekTo(long position) {
        setPosition(position);
        if (state == STATE_ENDED && positionMs < durationMs) {
            setState(STATE_READY);
        } else {
            scheduleEndCheck();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPositionDiscontinuity();
                }
            }
        });
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (isRunning()) {
            // The position is the last set position plus clock time since then, so it never stalls
            // for rebuffering, unlike ExoPlayer, which follows the rendered media; set at 2000 ms,
            // it reads 3500 ms after 1500 ms of playing, capped at the duration.
            position += SystemClock.elapsedRealtime() - positionClockMs;
        }
        return durationMs != TIME_UNSET ? Math.min(position, durationMs) : position;
    }

    public long getDuration() {
        return durationMs;
    }

    /** The whole source counts as loaded once it is prepared with a known duration. */
    public long getBufferedPosition() {
        return state == STATE_READY || state == STATE_ENDED ? Math.max(durationMs, getCurrentPosition()) : getCurrentPosition();
    }

    public int getBufferedPercentage() {
        return durationMs > 0 ? (int) (getBufferedPosition() * 100 / durationMs) : 0;
    }

    public int getPlaybackState() {
        return state;
    }

    public void release() {
        source = null;
        state = STATE_IDLE;
        playWhenReady = false;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        videoListener = null;
        videoDebugListener = null;
    }
}
