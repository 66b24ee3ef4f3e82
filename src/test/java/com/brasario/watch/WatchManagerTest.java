package com.brasario.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brasario.AppHost;
import com.brasario.activities.MainActivity;
import com.brasario.db.access.HistoryVideoManager;
import com.brasario.db.models.DBPlaylist;
import com.brasario.db.models.DBVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The watch screen's jobs against the stand-in site and the ExoPlayer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchManagerTest {

    private MainActivity activity;
    private WatchManager wm;

    @Before
    public void launch() throws Exception {
        activity = AppHost.launchMain(MainActivity.class);
        wm = activity.getWatchManager();
    }

    /**
     * Leaves as a user does: back closes the watch screen, which drops the links still loading,
     * then Android ends the activity (unless the test has ended it).
     */
    @After
    public void end() throws Exception {
        if (!activity.isDestroyed()) {
            AppHost.waitFor("the watch screen closed", 10000, () -> !wm.onBackPressed());
        }
        AppHost.endActivities();
    }

    private static DBVideo video(String id) {
        DBVideo video = new DBVideo();
        video.videoId = id;
        return video;
    }

    /** Waits until the current video plays, then lets the player clock run on. */
    private void playFor(long ms) throws Exception {
        AppHost.waitFor("playback", 20000, () -> wm.isVideoLoaded() && wm.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playSavesResumesAndResetsPosition() throws Exception {
        wm.startVideo(video("vFix0000006"));   // 198 s
        playFor(30000);
        // The 3-s timer saves the position once it is past 10 s.
        AppHost.waitFor("the saved position", 10000,
                () -> HistoryVideoManager.getInstance().getSavedPosition("vFix0000006") >= 30000);

        int saved = HistoryVideoManager.getInstance().getSavedPosition("vFix0000006");
        wm.startVideo(video("vFix0000006"));
        AppHost.waitFor("playback", 20000, wm::isVideoLoaded);
        assertEquals(saved, wm.getCurrentPosition(), 3000);

        // Played to the end: the position is reset and the player stops.
        playFor(200000);
        assertEquals(0, HistoryVideoManager.getInstance().getSavedPosition("vFix0000006"));
        assertFalse(wm.isVideoLoaded());
    }

    @Test
    public void pauseKeepsTheOverlayWhilePlayingHidesIt() throws Exception {
        wm.startVideo(video("vFix0000006"));
        playFor(4000);
        View playButton = wm.videoLayout.getControlsLayout().playButton;
        assertEquals(View.INVISIBLE, playButton.getVisibility());

        // A tap on the video shows the overlay; pause keeps it and its play button.
        drag(wm.videoLayout, 0, 0);
        playButton.performClick();
        assertFalse(wm.isPlaying());
        long position = wm.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(View.VISIBLE, playButton.getVisibility());

        playButton.performClick();
        assertTrue(wm.isPlaying());
        assertEquals(position, wm.getCurrentPosition(), 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(View.INVISIBLE, playButton.getVisibility());
    }

    @Test
    public void queueAdvancesStepsRepeatsAndShuffles() throws Exception {
        DBPlaylist playlist = new DBPlaylist();
        wm.startPlaylist(playlist, Arrays.asList(video("vFix0000006"), video("vSong000007"), video("vTrail00004")), 0);
        PlaybackQueue queue = wm.getCurrentEntry();

        // The end of a video plays the next one.
        playFor(199000);
        assertEquals(1, queue.getIndex());

        wm.playPrevious();
        assertEquals(0, queue.getIndex());
        wm.playPrevious();
        assertEquals(0, queue.getIndex());
        wm.selectEntryIndex(2);
        assertFalse(wm.playNext());

        wm.cycleRepeatMode();
        assertEquals(RepeatMode.All, wm.getRepeatMode());
        assertTrue(wm.playNext());
        assertEquals(0, queue.getIndex());
        wm.playPrevious();
        assertEquals(2, queue.getIndex());
        wm.cycleRepeatMode();
        assertEquals(RepeatMode.One, wm.getRepeatMode());

        // Shuffle drops repeat-one, keeps the current video first and visits each video once.
        wm.setShuffle(true);
        assertEquals(RepeatMode.None, wm.getRepeatMode());
        assertEquals(0, queue.getShuffledIndex());
        Set<Integer> played = new HashSet<>(Arrays.asList(queue.getIndex()));
        while (wm.playNext()) {
            played.add(queue.getIndex());
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), played);
        wm.cycleRepeatMode();
        wm.cycleRepeatMode();
        assertEquals(RepeatMode.None, wm.getRepeatMode());
    }

    @Test
    public void infoStillLoadingForAVideoLeftReachesNothing() throws Exception {
        // Next and back again while the next video's info loads: its late answer leaves the
        // panel of the video shown as it is.
        wm.startPlaylist(new DBPlaylist(), Arrays.asList(video("vFix0000006"), video("vSong000007")), 0);
        playFor(1000);
        wm.playNext();
        wm.playPrevious();
        WatchVideosAdapter panel = wm.getEmbeddedPanel().getAdapter();
        long until = System.currentTimeMillis() + 10000;
        AppHost.waitFor("the late info", 20000, () ->
                wm.getEmbeddedPanel().getAdapter() != panel || System.currentTimeMillis() > until);
        assertSame(panel, wm.getEmbeddedPanel().getAdapter());

        // Android destroys the activity while a video's links load: they start no player.
        wm.startVideo(video("vTrail00004"));
        AppHost.endActivities();
        long end = System.currentTimeMillis() + 10000;
        AppHost.waitFor("the late links", 20000, () -> wm.isVideoLoaded() || System.currentTimeMillis() > end);
        assertFalse(wm.isVideoLoaded());
    }

    @Test
    public void embeddedLayoutAndDragToMinimize() throws Exception {
        wm.startVideo(video("vSong000007"));
        AppHost.waitFor("the embedded player", 10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return wm.getMode() == WatchManager.WatchMode.Embedded;
        });
        int width = wm.container.getWidth();
        int height = wm.container.getHeight();
        int videoHeight = (int) (width * 9f / 16f);
        View panel = wm.getEmbeddedPanel().getRootLayout();
        assertEquals(width, wm.videoLayout.getLayoutParams().width);
        assertEquals(videoHeight, wm.videoLayout.getLayoutParams().height);
        assertEquals(0, panel.getX(), 1);
        assertEquals(videoHeight, panel.getY(), 1);
        assertEquals(width, panel.getLayoutParams().width);
        assertEquals(height - videoHeight, panel.getLayoutParams().height, 1);

        // A drag down the video minimizes the player to the bottom right corner.
        drag(wm.videoLayout, 0, height / 2);
        AppHost.waitFor("the minimized player", 10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return wm.getMode() == WatchManager.WatchMode.Minimized;
        });
        assertEquals((int) (width * 0.45f), wm.videoLayout.getLayoutParams().width);
        assertTrue(wm.videoLayout.getX() > width / 2);
        assertEquals(View.GONE, panel.getVisibility());
    }

    private static void drag(View view, int dx, int dy) {
        long time = SystemClock.uptimeMillis();
        float x = view.getX() + 10;
        float y = view.getY() + 10;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE,
                    x + dx * step / 10f, y + dy * step / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
