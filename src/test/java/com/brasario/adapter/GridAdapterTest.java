/*
 * Tests that GridAdapter subclasses keep RecyclerView notifications in step with their contents.
 * The cases are a confirmed swipe-delete on the local playlists screen, which flows through a
 * MessageDialog into PlaylistManager and the DBPlaylist table, a PlaylistListAdapter detached and
 * attached again, and PlaylistVideoAdapter removal and insertion around filler cells.
 * CountingObserver replays each insert and remove onto a running cell count and fails on a
 * position outside it. Each test then compares that count with getItemCount, so a notification
 * that is missing, doubled or out of range shows up as a mismatch. setUp calls
 * AppHost.startStandIns before every test.
 */
package com.brasario.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brasario.AppHost;
import com.brasario.R;
import com.brasario.activities.MainActivity;
import com.brasario.db.access.PlaylistManager;
import com.brasario.db.models.DBPlaylist;
import com.brasario.dialog.MessageDialog;
import com.brasario.models.api.APIPlaylistVideo;
import com.brasario.models.common.PlaylistVideo;
import com.brasario.swipe.SwipeViewHolder;
import com.brasario.views.widgets.TabBar;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GridAdapterTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startStandIns();
    }

    @After
    public void end() {
        AppHost.endActivities();
    }

    @Test
    public void swipeDeleteOnTheLocalPlaylistsScreenAsksThenRemovesTheSwipedPlaylistOnly() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        PlaylistManager store = PlaylistManager.getInstance();
        // Adds three playlists through the store. The middle record, at index 1, is the one swiped
        // later, which leaves Songs to move up.
        for (String title : new String[]{"Baking", "Rides", "Songs"}) {
            DBPlaylist playlist = new DBPlaylist();
            playlist.setTitle(title);
            store.add(playlist);
        }
        ((TabBar) activity.findViewById(R.id.tab_bar)).getItems()[3].getButton().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getTopFragment().getView();
        DBPlaylist swiped = store.getRecords().get(1);

        // Behind the row: settings and delete, delete first in the action layer; Cancel keeps the playlist.
        for (String answer : new String[]{activity.getString(R.string.cancel), activity.getString(R.string.ok)}) {
            View row = AppHost.listRow(screen, swiped.getTitle());
            // The action layer is the parent of the swipe layout's content view, and its child
            // count is pinned at four.
            ViewGroup actionLayer = (ViewGroup) ((SwipeViewHolder) ((RecyclerView) row.getParent()).getChildViewHolder(row))
                    .getSwipeLayout().getContent().getParent();
            assertEquals(4, actionLayer.getChildCount());
            ((ViewGroup) actionLayer.getChildAt(0)).getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Takes the first MessageDialog that is currently added among the activity's
            // fragments. get() fails the test if none is showing.
            MessageDialog dialog = (MessageDialog) activity.getSupportFragmentManager().getFragments().stream()
                    .filter(fragment -> fragment instanceof MessageDialog && fragment.isAdded()).findFirst().get();
            RecyclerView options = dialog.getSettingsView().getRecyclerView();
            // No window measures the dialog's list here, so it is measured unspecified and laid
            // out by hand at 1000 by 5000. This gives its rows bounds for the tap.
            options.measure(0, 0);
            options.layout(0, 0, 1000, 5000);
            AppHost.tap(AppHost.listRow(options, answer));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        // Three records minus the one confirmed delete leaves two, both in the store and in the
        // DBPlaylist table, and the swiped title is gone from the screen.
        assertEquals(2, store.getCount());
        assertFalse(store.getRecords().contains(swiped));
        assertEquals(2, DBPlaylist.listAll(DBPlaylist.class).size());
        assertNull(AppHost.findText(screen, swiped.getTitle()));
        // The list laid out again from the notifications and shows the third playlist second.
        RecyclerView list = (RecyclerView) AppHost.listRow(screen, "Songs").getParent();
        // Adapter position 1 must now hold the store's second record. It can only get there if the
        // removal was notified so that later rows moved up.
        assertEquals(store.getRecords().get(1), ((GridAdapter) list.getAdapter()).getItemAt((SwipeViewHolder) list.findViewHolderForAdapterPosition(1)));
    }

    @Test
    public void aRecordListAttachedAgainFollowsTheStoreAgain() {
        // The adapter follows the store it is given. After the detach and reattach below, the add
        // must still reach the counter, or the counter would lag getItemCount.
        PlaylistListAdapter adapter = new PlaylistListAdapter(PlaylistManager.getInstance());
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setAdapter(adapter);
        // As a screen whose view is made again: the same adapter leaves its list and comes back.
        list.setAdapter(null);
        list.setAdapter(adapter);
        CountingObserver counter = new CountingObserver(adapter.getItemCount());
        adapter.registerAdapterDataObserver(counter);

        DBPlaylist playlist = new DBPlaylist();
        playlist.setTitle("Picnics");
        PlaylistManager.getInstance().add(playlist);
        assertEquals(adapter.getItemCount(), counter.count);
        // Undoes the add and detaches the list once the check is done.
        PlaylistManager.getInstance().remove(playlist);
        list.setAdapter(null);
    }

    @Test
    public void networkListRemovalDropsOneItem() {
        // The adapter is used through an empty anonymous subclass, with no overrides.
        PlaylistVideoAdapter adapter = new PlaylistVideoAdapter() { };
        List<PlaylistVideo> videos = videos(3);
        adapter.setItems(new ArrayList<>(videos));
        CountingObserver counter = attach(adapter);

        // NetworkListScreen.removeItemAt hands the swiped index to the adapter.
        adapter.animateRemoval(1);

        // Index 1 is gone and the order is kept, so v0, v1, v2 becomes v0, v2. The matching
        // counter shows the removal was notified within range.
        assertEquals(Arrays.asList(videos.get(0), videos.get(2)), adapter.getItems());
        assertEquals(adapter.getItemCount(), counter.count);
    }

    @Test
    public void insertionNotificationsFollowTheFillerCells() {
        PlaylistVideoAdapter adapter = new PlaylistVideoAdapter() { };
        // One video in a row of getColumnCount cells leaves filler cells after it.
        adapter.setItems(new ArrayList<>(videos(1)));
        CountingObserver counter = attach(adapter);

        // Fills the first row (a filler cell gives way) and then starts a new one (fillers added).
        for (PlaylistVideo video : videos(adapter.getColumnCount())) {
            adapter.addItem(video, 0);
            // Checked after every add, so each filler change and each new row must come with
            // notifications that add up exactly.
            assertEquals(adapter.getItemCount(), counter.count);
        }
        assertEquals(adapter.getColumnCount() * 2, adapter.getItemCount());
    }

    private static List<PlaylistVideo> videos(int count) {
        List<PlaylistVideo> videos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each item gets distinct video and playlist-item ids built from its index.
            videos.add(new APIPlaylistVideo(new Video().setId("v" + i), new PlaylistItem().setId("p" + i)));
        }
        return videos;
    }

    /** Attaches the adapter to an unmeasured list (no filler rows for height) and follows its notifications. */
    private static CountingObserver attach(GridAdapter adapter) {
        // The list is never measured and is not kept. Setting the adapter is only what attaches
        // the adapter to a RecyclerView.
        new RecyclerView(RuntimeEnvironment.getApplication()).setAdapter(adapter);
        CountingObserver counter = new CountingObserver(adapter.getItemCount());
        adapter.registerAdapterDataObserver(counter);
        return counter;
    }

    /** Replays the notifications on a cell count, failing on a position outside the cells. */
    private static class CountingObserver extends RecyclerView.AdapterDataObserver {
        /**
         * Only inserts and removes change the count. A full dataset change, item change or move
         * notification leaves it as it is.
         */
        int count;

        CountingObserver(int count) {
            this.count = count;
        }

        @Override
        public void onItemRangeInserted(int position, int itemCount) {
            // An insert may land anywhere up to the current count, the end included. For example,
            // inserting at 3 of 3 passes.
            assertTrue("insert at " + position + " of " + count, position <= count);
            count += itemCount;
        }

        @Override
        public void onItemRangeRemoved(int position, int itemCount) {
            // The removed range must end within the current count. Removing 1 at 2 of 3 passes,
            // while removing 1 at 3 of 3 fails.
            assertTrue("remove at " + position + " of " + count, position + itemCount <= count);
            count -= itemCount;
        }
    }
}
