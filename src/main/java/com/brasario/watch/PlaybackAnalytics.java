package com.brasario.watch;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.brasario.db.models.DBVideo;

/**
 * The watch screen's media session: it tells the system (lock screen, media buttons, headsets)
 * what plays and in which state, and passes the media buttons back to the WatchManager. States are
 * PlaybackStateCompat codes.
 */
public class PlaybackAnalytics {

    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

    private final WatchManager manager;
    private MediaSessionCompat session;
    private long state = PlaybackStateCompat.STATE_NONE;

    public PlaybackAnalytics(WatchManager manager) {
        this.manager = manager;
    }

    public boolean isStarted() {
        return session != null;
    }

    /** Opens the session; its callbacks drive the player. */
    public void start() {
        session = new MediaSessionCompat(manager.activity, "WatchManager");
        session.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                manager.togglePlayback();
            }

            @Override
            public void onPause() {
                manager.pausePlayer();
            }

            @Override
            public void onSeekTo(long position) {
                manager.seekTo((int) position);
            }

            @Override
            public void onSkipToNext() {
                manager.playNext();
            }

            @Override
            public void onSkipToPrevious() {
                manager.playPrevious();
            }
        });
        setState(state);
    }

    /** A player starts: the session takes the media buttons. */
    public void begin() {
        if (session != null) {
            session.setActive(true);
        }
    }

    /** The player stops: the session lets the media buttons go. */
    public void end() {
        if (session != null) {
            session.setActive(false);
        }
    }

    /** The current video's title, channel, duration and thumbnail. */
    public void update() {
        WatchVideo video = manager.getCurrentSource();
        if (session == null || video == null) {
            return;
        }
        DBVideo dbVideo = video.getDbVideo();
        session.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, video.getVideoId())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, video.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, dbVideo != null ? dbVideo.getChannelTitle() : null)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, manager.getDuration())
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, video.getThumbnail())
                .build());
    }

    public void setState(long state) {
        this.state = state;
        if (session != null) {
            session.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setActions(ACTIONS)
                    .setState((int) state, manager.getCurrentPosition(), 1f)
                    .build());
        }
    }

    /** The watch screen closed: the session ends. */
    public void clear() {
        if (session != null) {
            session.release();
            session = null;
        }
    }
}
