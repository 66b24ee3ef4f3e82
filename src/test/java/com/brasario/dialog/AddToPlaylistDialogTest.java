/*
 * Drives the add-to-playlist dialog inside a launched MainActivity by tapping its rows. With a
 * signed-in account, opening the Playlists row fetches the account's playlists. A tap on one of
 * them adds the video to that playlist on the server, read back through FeedScreensTest.videoIds.
 * With two local playlists added, a tap adds the video to only the tapped one. Rows are reached by
 * laying out the dialog's RecyclerView and tapping the view holder at an adapter position, so the
 * positions used here follow the dialog's row layout.
 */
package com.brasario.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.brasario.AppHost;
import com.brasario.activities.MainActivity;
import com.brasario.db.access.PlaylistManager;
import com.brasario.db.models.DBPlaylist;
import com.brasario.db.models.DBVideo;
import com.brasario.feed.FeedScreensTest;
import com.brasario.network.UserAuthManager;
import com.brasario.network.UserAuthManagerTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddToPlaylistDialogTest {

    /** Signs Ann in through the consent page, as the sign-in screen does. */
    private static void signIn() throws Exception {
        // Exchanges a consent code built by UserAuthManagerTest for a token; the wait then polls
        // for up to 10 s until the account's channel is loaded.
        UserAuthManager.getInstance().exchangeForOAuthToken(UserAuthManagerTest.consentCode("ann@example.com"));
        AppHost.waitFor("Ann's channel", 10000, () -> UserAuthManager.getInstance().getChannel() != null);
    }

    private static boolean holds(String playlistId, String videoId) throws Exception {
        return FeedScreensTest.videoIds(playlistId).contains(videoId);
    }

    private static void tap(AddToPlaylistDialog dialog, int position) {
        // Runs pending main-looper work so the dialog's rows are bound before the list is laid
        // out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.getSettingsView().getRecyclerView();
        // An explicit measure and a 1000x5000 layout make the list create view holders; without
        // them, findViewHolderForAdapterPosition returns null for rows that were never laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        AppHost.tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    @After
    public void end() {
        AppHost.endActivities();
    }

    @Test
    public void aTappedRowAddsTheVideoToThatPlaylist() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        signIn();
        DBVideo video = new DBVideo();
        video.videoId = "vBread00001";
        assertFalse(holds("PLannWeeknight", video.videoId));

        // Rows: 0 account header, 1 Watch later, 2 Playlists, then Ann's fetched playlists
        final AddToPlaylistDialog dialog = AddToPlaylistDialog.create(activity, video);
        tap(dialog, 2);
        // Section 0 counts 3 rows once the playlists arrive; row 3 is then the first fetched
        // playlist, which the next wait expects to be PLannWeeknight.
        AppHost.waitFor("Ann's playlists", 10000, () -> dialog.getSettingsView().getSectionAdapter().getSectionSize(0) == 3);
        tap(dialog, 3);
        AppHost.waitFor("the video in Weeknight dinners", 10000, () -> holds("PLannWeeknight", video.videoId));

        // Local playlists follow the account section (header at 3), one row each
        DBPlaylist first = new DBPlaylist();
        first.setTitle("First");
        DBPlaylist second = new DBPlaylist();
        second.setTitle("Second");
        PlaylistManager.getInstance().add(first);
        PlaylistManager.getInstance().add(second);
        // A new dialog, so that its list includes the two local playlists just added.
        AddToPlaylistDialog local = AddToPlaylistDialog.create(activity, video);
        shadowOf(Looper.getMainLooper()).idle();
        // Local rows start at 4, after the header at 3, so the tapped row is 4 plus the playlist's
        // index in localPlaylists. For example, if second is at index 1, row 5 is tapped. indexOf
        // keeps the test independent of that list's order.
        tap(local, 4 + local.localPlaylists.indexOf(second));
        assertTrue(PlaylistManager.getInstance().containsVideo(second, video.videoId));
        // The playlist that was not tapped stays without the video.
        assertFalse(PlaylistManager.getInstance().containsVideo(first, video.videoId));
    }
}
