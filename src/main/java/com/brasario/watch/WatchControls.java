/*
 * The constructor registers this object for the eight buttons, the scrubber and touches on the
 * video, then hides the overlay. The manager itself is the Listener. Every show and hide goes
 * through setOverlayShown, which calls the listener only when the shown state changes.
 * scheduleHide posts autoHide on the layout 3 s ahead. Each button press and each seek release
 * posts it again, and a drag on the scrubber cancels it. The playing and seeking flags decide
 * whether the pending hide actually runs.
 */
package com.brasario.watch;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.brasario.application.BaseApplication;
import com.brasario.util.DurationFormatter;
import com.brasario.views.widgets.WatchSeekBar;

/**
 * Joins the controls overlay and the seek bar to the WatchManager: the buttons, seeking, taps and
 * drags on the video (handed to the resizer), and the overlay, which hides itself 3 s after it
 * shows while a video plays.
 */
public class WatchControls implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /** Events of the controls that the WatchManager acts on. */
    public interface Listener {
        /**
         * Sent on touch up over the video when the resizer reports no drag.
         */
        void onControlsTapped();

        /**
         * Sent only when the overlay goes from hidden to shown.
         */
        void onOverlayShown();

        /**
         * Sent only when the overlay goes from shown to hidden.
         */
        void onOverlayHidden();

        void onOrientationChanged(int orientation);
    }

    /**
     * In milliseconds.
     */
    private static final long HIDE_DELAY = 3000;

    private final WatchManager manager;
    private final Listener listener;
    private final WatchVideoControlsLayout layout;
    private final WatchSeekBar seekBar;
    /**
     * The last shown state reported to the listener; setOverlayShown compares against it.
     */
    private boolean overlayShown;
    /**
     * Set from the player in updateState and overwritten by setVisible; read by autoHide.
     */
    private boolean playing;
    /**
     * True while the scrubber is being dragged; it blocks autoHide and keeps player updates off
     * the seek bar.
     */
    private boolean seeking;
    /**
     * Toggled by the lock button.
     */
    private boolean orientationLocked;

    /**
     * Leaves the overlay up while paused or while seeking, and does not post itself again in that
     * case.
     */
    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            if (playing && !seeking) {
                hide();
            }
        }
    };

    public WatchControls(WatchManager manager, WatchVideoControlsLayout layout) {
        this.manager = manager;
        // The manager implements Listener and receives the overlay and tap events.
        this.listener = manager;
        this.layout = layout;
        this.seekBar = manager.seekBar;

        layout.minimizeButton.setOnClickListener(this);
        layout.settingButton.setOnClickListener(this);
        layout.lockButton.setOnClickListener(this);
        layout.shareButton.setOnClickListener(this);
        layout.playButton.setOnClickListener(this);
        layout.rewindButton.setOnClickListener(this);
        layout.forwardButton.setOnClickListener(this);
        layout.fullscreenButton.setOnClickListener(this);
        seekBar.getScrubber().setOnSeekBarChangeListener(this);
        // Touches on the video that no button takes: drags resize the player, taps toggle the overlay.
        manager.videoLayout.setOnTouchListener(this);
        // overlayShown is already false here, so this hides the children without calling the
        // listener.
        setOverlayShown(false);
    }

    @Override
    public void onClick(View view) {
        if (view == layout.playButton) {
            if (manager.isPlaying()) {
                manager.pausePlayer();
            } else {
                // Starting from a paused or stopped state goes through togglePlayback.
                manager.togglePlayback();
            }
        } else if (view == layout.rewindButton) {
            manager.playPrevious();
        } else if (view == layout.forwardButton) {
            manager.playNext();
        } else if (view == layout.minimizeButton) {
            manager.animateToMode(WatchManager.WatchMode.Minimized);
        } else if (view == layout.fullscreenButton) {
            // Any mode other than Maximized, including Minimized, goes to Maximized; Maximized
            // goes back to Embedded.
            manager.animateToMode(manager.getMode() == WatchManager.WatchMode.Maximized
                    ? WatchManager.WatchMode.Embedded : WatchManager.WatchMode.Maximized);
        } else if (view == layout.settingButton) {
            if (manager.getCurrentSource() != null) {
                QualityDialog.show(manager.activity, manager.getCurrentSource());
            }
        } else if (view == layout.lockButton) {
            // Keeps the screen in its current orientation until pressed again.
            orientationLocked = !orientationLocked;
            // LOCKED keeps the current orientation; UNSPECIFIED lets the system rotate again.
            manager.activity.setRequestedOrientation(orientationLocked
                    ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            layout.lockButton.setSelected(orientationLocked);
        } else if (view == layout.shareButton) {
            shareVideo();
        }
        // Every button press, including share and minimize, restarts the 3 s countdown.
        scheduleHide();
    }

    private void shareVideo() {
        WatchVideo video = manager.getCurrentSource();
        if (video == null) {
            return;
        }
        // The stored prefix is joined directly with "watch?v=" and the video id, so it needs its
        // trailing slash.
        String site = BaseApplication.getInstance().getSharedPreferences().getString("url_site", "https://www.youtube.com/");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, video.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, site + "watch?v=" + video.getVideoId());
        manager.activity.startActivity(Intent.createChooser(intent, video.getTitle()));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Each gesture is consumed from its first event, so this view receives the whole sequence;
        // other actions, such as a second pointer, return false.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                manager.resizer.onTouchDown(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                manager.resizer.onTouchMove(event);
                return true;
            case MotionEvent.ACTION_UP:
                // A release with no drag counts as a tap.
                if (manager.resizer.onTouchUp(event) == WatchResizer.DragResult.None) {
                    listener.onControlsTapped();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends any drag but is never treated as a tap.
                manager.resizer.onTouchUp(event);
                return true;
        }
        return false;
    }

    /** Title, channel and the play/pause icon from the current video and player. */
    public void updateState() {
        WatchVideo video = manager.getCurrentSource();
        // With no video, both texts are cleared.
        layout.titleTextView.setText(video != null ? video.getTitle() : null);
        layout.subtitleTextView.setText(video != null ? video.getChannelName() : null);
        playing = manager.isPlaying();
        layout.playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /** Shows the loading spinner while the video is being fetched or buffers. */
    public void setActive(boolean active) {
        manager.videoLayout.progressBar.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    /** Hides the overlay at once. */
    public void hide() {
        // Removing the pending hide keeps a later autoHide from acting on an overlay that has
        // already been hidden.
        layout.removeCallbacks(autoHide);
        setOverlayShown(false);
    }

    /** The overlay follows playback: shown (for a while) when it plays, left as it is, without hiding, when it stops. */
    public void setVisible(boolean visible) {
        updateState();
        // Runs after updateState, so the caller's flag replaces the state just read from the
        // player.
        playing = visible;
        if (visible) {
            showControls();
        } else {
            // Cancelling the pending hide keeps the overlay where it is once playback stops.
            layout.removeCallbacks(autoHide);
        }
    }

    /** Embedded or maximized: the overlay may show over the player. */
    public void setExpandedLayout() {
        updateState();
    }

    /** Minimized or idle: no overlay over the small player. */
    public void setCollapsedLayout() {
        hide();
    }

    public void setMaximized(boolean maximized) {
        layout.fullscreenButton.setSelected(maximized);
    }

    public void showControls() {
        WatchManager.WatchMode mode = manager.getMode();
        // In any other mode, nothing is shown and no hide is scheduled.
        if (mode == WatchManager.WatchMode.Embedded || mode == WatchManager.WatchMode.Maximized) {
            updateState();
            setOverlayShown(true);
            scheduleHide();
        }
    }

    /** A tap on the mini player opens it; otherwise a tap toggles the overlay. */
    public void onTap() {
        if (manager.getMode() == WatchManager.WatchMode.Minimized) {
            // In landscape a tap opens the mini player to Maximized, otherwise to Embedded.
            manager.animateToMode(manager.activity.getOrientation() == Configuration.ORIENTATION_LANDSCAPE
                    ? WatchManager.WatchMode.Maximized : WatchManager.WatchMode.Embedded);
        } else if (overlayShown) {
            hide();
        } else {
            showControls();
        }
    }

    /** Position updates from the player, in ms. */
    public void setProgress(long position) {
        long duration = manager.getDuration();
        // While dragging, the bar is not moved by player updates, so the thumb stays under the
        // finger; the time labels still update.
        if (!seeking) {
            seekBar.setDuration((int) duration);
            seekBar.setTime((int) position);
        }
        showTimes(position, duration);
    }

    private void showTimes(long position, long duration) {
        layout.timeElapsedTextView.setText(DurationFormatter.formatDuration(position));
        // Remaining time is clamped at 0; for example, position 65000 and duration 60000 show "-"
        // plus the formatted value of 0.
        layout.timeRemainingTextView.setText("-" + DurationFormatter.formatDuration(Math.max(0, duration - position)));
    }

    private void scheduleHide() {
        // Removing first keeps at most one hide pending.
        layout.removeCallbacks(autoHide);
        layout.postDelayed(autoHide, HIDE_DELAY);
    }

    private void setOverlayShown(boolean shown) {
        // INVISIBLE rather than GONE keeps each child's space in the layout.
        int visibility = shown ? View.VISIBLE : View.INVISIBLE;
        if (layout.getBackground() != null) {
            // mutate() lets the alpha change apply to this background only, not to other views
            // sharing the same drawable.
            layout.getBackground().mutate().setAlpha(shown ? 255 : 0);
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // The title and subtitle follow their own rule below.
            if (child != layout.titleTextView && child != layout.subtitleTextView) {
                child.setVisibility(visibility);
            }
        }
        // The title shows only in landscape (see WatchVideoControlsLayout.onLayout).
        boolean landscape = manager.activity.getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
        layout.titleTextView.setVisibility(shown && landscape ? View.VISIBLE : View.INVISIBLE);
        // The subtitle is always shown or hidden together with the title.
        layout.subtitleTextView.setVisibility(layout.titleTextView.getVisibility());
        // Repeated calls with the same value send no event.
        if (shown != overlayShown) {
            overlayShown = shown;
            if (shown) {
                listener.onOverlayShown();
            } else {
                listener.onOverlayHidden();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only drags move the time labels here; changes made by setProgress are ignored.
        if (fromUser) {
            showTimes(progress, manager.getDuration());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        seeking = true;
        // Cancelling the hide keeps the overlay up for the whole drag.
        layout.removeCallbacks(autoHide);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        seeking = false;
        // The player seeks once, on release, not on each progress step.
        manager.seekTo(bar.getProgress());
        scheduleHide();
    }
}
