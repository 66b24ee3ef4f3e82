package com.brasario.watch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brasario.AppHost;
import com.brasario.activities.MainActivity;
import com.brasario.db.models.DBVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WatchScratchTmpTest {
    @Test
    public void scratch() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        WatchManager wm = activity.getWatchManager();
        DBVideo v = new DBVideo();
        v.videoId = "vBread00001";
        wm.startVideo(v);
        AppHost.waitFor("loaded", 20000, () -> wm.isVideoLoaded() && wm.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        System.out.println("SCRATCH mode=" + wm.getMode() + " pos=" + wm.getCurrentPosition() + " dur=" + wm.getDuration());
        WatchVideosAdapter adapter = wm.getEmbeddedPanel().setUp();
        System.out.println("SCRATCH adapter=" + adapter + " items=" + (adapter != null ? adapter.getItemCount() : -1)
            + " related=" + wm.getCurrentSource().relatedList.size() + " title=" + wm.getCurrentSource().getTitle3());
        // controls: tap video shows overlay
        wm.onControlsTapped();
        System.out.println("SCRATCH play visible=" + (wm.videoLayout.getControlsLayout().playButton.getVisibility() == View.VISIBLE));
        wm.videoLayout.getControlsLayout().playButton.performClick();
        System.out.println("SCRATCH after pause playing=" + wm.isPlaying());
        wm.videoLayout.getControlsLayout().playButton.performClick();
        System.out.println("SCRATCH after play playing=" + wm.isPlaying());
        wm.videoLayout.getControlsLayout().settingButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) System.out.println("SCRATCH fragment " + f);
        System.out.println("SCRATCH playing while dialog=" + wm.isPlaying());
        // related push/pop
        if (wm.getCurrentSource().relatedList.size() > 0) {
            wm.pushRelatedVideo(wm.getCurrentSource().relatedList.get(0));
            AppHost.waitFor("related loaded", 20000, () -> wm.isVideoLoaded());
            System.out.println("SCRATCH pushed " + wm.getCurrentSource().getVideoId2());
            wm.onBackPressed();
            System.out.println("SCRATCH popped " + wm.getCurrentSource().getVideoId2());
        }
        wm.animateToMode(WatchManager.WatchMode.Maximized);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        System.out.println("SCRATCH max mode=" + wm.getMode() + " w=" + wm.videoLayout.getLayoutParams().width + " h=" + wm.videoLayout.getLayoutParams().height);
    }
}
