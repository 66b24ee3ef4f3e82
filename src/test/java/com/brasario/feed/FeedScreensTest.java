/*
 * Drives feed screens in a launched MainActivity. The cases are the search tab with its filter
 * page, the history list's empty text, the sign-in screen after it closes, and removing a video
 * from the signed-in account's own playlist with a swipe action. Screens are pushed onto the
 * activity and the main looper is idled after each step, so fragments and adapters settle. Network
 * results are awaited with AppHost.waitFor. videoIds is public and is also used by
 * AddToPlaylistDialogTest to read a playlist's current videos through PlaylistVideoLoader.
 */
package com.brasario.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brasario.AppHost;
import com.brasario.R;
import com.brasario.activities.MainActivity;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.HistoryVideoManager;
import com.brasario.db.models.DBVideo;
import com.brasario.models.api.APIPlaylistVideo;
import com.brasario.models.common.Video;
import com.brasario.models.web.NetworkResponse;
import com.brasario.network.NetworkClientListener;
import com.brasario.network.UserAuthManager;
import com.brasario.network.UserAuthManagerTest;
import com.brasario.network.youtube.PlaylistVideoLoader;
import com.brasario.screens.ChannelPlaylistsFragment;
import com.brasario.screens.ControllerScreen;
import com.brasario.screens.EmptyFragment;
import com.brasario.screens.PlaylistFragment;
import com.brasario.screens.SearchFragment;
import com.brasario.swipe.SwipeViewHolder;
import com.brasario.views.widgets.TabBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {

    /**
     * Runs all main-looper work that is due now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> titles(List<?> items) {
        List<String> titles = new ArrayList<>();
        // Casts each item to Video, so a list holding anything else throws ClassCastException.
        for (Object item : items) titles.add(((Video) item).getTitle());
        return titles;
    }

    @After
    public void end() {
        AppHost.endActivities();
    }

    @Test
    public void aQueryRunsTheSearchAndAFilterChangeRerunsItIntoTheEmptyText() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        ((TabBar) activity.findViewById(R.id.tab_bar)).getItems()[1].getButton().performClick();
        idle();
        // Tapping the tab at index 1 pushes the search screen, which is now the top fragment.
        SearchFragment search = (SearchFragment) activity.getTopFragment();
        final SearchPage page = search.getSearchController();

        // Filters chosen before any query: there is nothing to search yet
        search.getView().findViewById(R.id.filter_button).performClick();
        idle();
        AppHost.findText(activity.getTopFragment().getView(), activity.getString(R.string.done)).performClick();
        idle();
        // With no query yet, Done returns to the search screen without running a search.
        assertSame(search, activity.getTopFragment());

        EditText input = search.getView().findViewById(R.id.textinput);
        input.setText("bread");
        // The Enter key submits the typed query.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Waits up to 10 s for at least one result.
        AppHost.waitFor("the results", 10000, () -> page.getItems() != null && !page.getItems().isEmpty());
        assertEquals("[Easy bread without a mixer, Bread baking mistakes to avoid]", titles(page.getItems()).toString());
        assertEquals(View.VISIBLE, page.getRecyclerView().getVisibility());

        // Channels instead of videos: no channel is called bread, so the list empties into its text
        search.getView().findViewById(R.id.filter_button).performClick();
        idle();
        // The filter page pushed by the button is now on top.
        ControllerScreen filters = (ControllerScreen) activity.getTopFragment();
        ((SearchFilterPage) filters.getController()).onItemClicked(2, 0, 1);
        // Done closes the filter page and reruns the query with the changed filter.
        AppHost.findText(filters.getView(), activity.getString(R.string.done)).performClick();
        AppHost.waitFor("the empty result", 10000, () -> page.getInfoText().getVisibility() == View.VISIBLE);
        assertEquals("No Results", page.getInfoText().getText().toString());
        // The adapter holds no rows, rather than merely hiding them.
        assertEquals(0, page.getListAdapter().getDataSize());
        assertSame(search, activity.getTopFragment());
    }

    @Test
    public void theHistoryShowsItsEmptyTextWhileNothingIsInIt() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        // Cleared first so the empty text is checked against a history with nothing in it.
        HistoryVideoManager.getInstance().clear();
        HistoryList history = new HistoryList(activity);
        activity.push(history);
        idle();
        assertEquals(View.VISIBLE, history.getInfoText().getVisibility());
        assertEquals(activity.getString(R.string.no_results), history.getInfoText().getText().toString());

        DBVideo video = new DBVideo();
        video.videoId = "vBread00001";
        // The open list must update once the looper idles, without any reload call.
        HistoryVideoManager.getInstance().recordView(video);
        idle();
        assertEquals(View.GONE, history.getInfoText().getVisibility());
        assertEquals(1, history.getAdapter().getDataSize());

        HistoryVideoManager.getInstance().clear();
        idle();
        assertEquals(View.VISIBLE, history.getInfoText().getVisibility());
    }

    @Test
    public void aClosedSignInScreenNoLongerClosesWhateverIsOnTop() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        final List<String> failures = new ArrayList<>();
        // Collects every not-loaded broadcast, so the wait below can tell when the failed exchange
        // has been reported.
        BaseApplication.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                failures.add(intent.getAction());
            }
        }, new IntentFilter(UserAuthManager.OAuthTokenNotLoadedEventIntent));

        activity.push(new OAuthSignInScreen(activity));
        idle();
        // Back closes the sign-in screen before the exchange is started.
        activity.onBackPressed();
        idle();
        EmptyFragment top = new EmptyFragment();
        activity.push(top);
        idle();

        // A code exchange that fails later is heard only by the screen still open
        UserAuthManager.getInstance().exchangeForOAuthToken("4/not-a-code");
        AppHost.waitFor("the failed exchange", 10000, () -> !failures.isEmpty());
        idle();
        // The closed sign-in screen must not react to the failure by popping the EmptyFragment
        // pushed after it.
        assertSame(top, activity.getTopFragment());
    }

    private static SwipeViewHolder row(NetworkListScreen list, int position) {
        // Advances one second of main-looper time before the lookup so the list can lay out its
        // rows; the cast result is null if the row at that position is not bound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (SwipeViewHolder) list.getRecyclerView().findViewHolderForAdapterPosition(position);
    }

    /** The ids of a playlist's videos, as the video API stand-in holds them now. */
    public static List<String> videoIds(String playlistId) throws Exception {
        // done is set on both success and error so the wait ends either way; after an error the
        // returned list is empty.
        final List<String> ids = new ArrayList<>();
        final boolean[] done = {false};
        PlaylistVideoLoader loader = new PlaylistVideoLoader(playlistId);
        loader.setListener(new NetworkClientListener<List<APIPlaylistVideo>>() {
            @Override
            public void onSuccess(NetworkResponse<List<APIPlaylistVideo>> response) {
                for (APIPlaylistVideo video : response.getData()) ids.add(video.getIdentifier());
                done[0] = true;
            }

            @Override
            public void onError(Error error) {
                done[0] = true;
            }
        });
        loader.reload();
        AppHost.waitFor("the playlist", 10000, () -> done[0]);
        return ids;
    }

    @Test
    public void aVideoOfOnesOwnPlaylistIsRemovedByASwipe() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        UserAuthManager.getInstance().exchangeForOAuthToken(UserAuthManagerTest.consentCode("ann@example.com"));
        AppHost.waitFor("Ann's channel", 10000, () -> UserAuthManager.getInstance().getChannel() != null);
        // try/finally signs out even when an assertion fails, so the singleton UserAuthManager
        // does not stay signed in.
        try {
            // My playlists, as the side menu opens them; a tap opens the playlist's videos
            ChannelPlaylistsFragment mine = new ChannelPlaylistsFragment();
            mine.setMine(true);
            activity.push(mine);
            idle();
            final PlaylistsList playlists = mine.getPlaylistController();
            AppHost.waitFor("Ann's playlists", 10000, () -> playlists.getItems() != null && !playlists.getItems().isEmpty());
            // A tap on the content of the first row opens that playlist's videos as the new top
            // fragment.
            AppHost.tap(row(playlists, 0).getSwipeLayout().getContent());
            idle();
            final PlaylistFragment playlist = (PlaylistFragment) activity.getTopFragment();
            final NetworkListScreen videos = playlist.getViewController();
            AppHost.waitFor("the playlist's videos", 10000, () -> videos.getItems() != null && !videos.getItems().isEmpty());
            // Identifier of the first video, the one the delete action below removes.
            final String removed = ((Video) videos.getItems().get(0)).getIdentifier();

            // The row's delete action sits behind its content, first in the action layer
            ViewGroup actionLayer = (ViewGroup) row(videos, 0).getSwipeLayout().getContent().getParent();
            ((ViewGroup) actionLayer.getChildAt(0)).getChildAt(0).performClick();
            // While the row leaves, its download action (third) has no row to download
            ((ViewGroup) actionLayer.getChildAt(2)).getChildAt(0).performClick();
            // Each poll re-fetches the playlist through videoIds; the wait ends once the removed
            // id is no longer in it.
            AppHost.waitFor("the removal", 10000, () -> !videoIds(playlist.getPlaylistId()).contains(removed));
        } finally {
            UserAuthManager.getInstance().signOut();
        }
    }
}
