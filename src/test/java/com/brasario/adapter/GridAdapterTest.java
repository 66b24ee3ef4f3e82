package com.brasario.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brasario.AppHost;
import com.brasario.db.access.HistoryVideoManager;
import com.brasario.db.models.DBHistoryVideo;
import com.brasario.models.api.APIPlaylistVideo;
import com.brasario.models.common.PlaylistVideo;
import com.brasario.swipe.SwipeViewHolder;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    @Test
    public void swipeDeleteInAStoredListRemovesTheSwipedRecordOnly() {
        HistoryVideoManager store = HistoryVideoManager.getInstance();
        store.reload();
        for (int i = 0; i < 3; i++) {
            store.add(new DBHistoryVideo("video" + i, 1000 + i));
        }
        DBHistoryVideo swiped = (DBHistoryVideo) store.getRecords().get(1);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        activity.setContentView(list);
        list.setAdapter(new VideoListAdapter<DBHistoryVideo>(store));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The row's delete action sits behind its content, first in the action layer.
        SwipeViewHolder row = (SwipeViewHolder) list.findViewHolderForAdapterPosition(1);
        ViewGroup actionLayer = (ViewGroup) row.getSwipeLayout().getContent().getParent();
        ((ViewGroup) actionLayer.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(2, store.getCount());
        assertFalse(store.getRecords().contains(swiped));
        // The list laid out again from the notifications and shows the third record second.
        SwipeViewHolder moved = (SwipeViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals(store.getRecords().get(1), ((GridAdapter) list.getAdapter()).getItemAt(moved));
    }

    @Test
    public void networkListRemovalDropsOneItem() {
        PlaylistVideoAdapter adapter = new PlaylistVideoAdapter() { };
        List<PlaylistVideo> videos = videos(3);
        adapter.setItems(new ArrayList<>(videos));
        CountingObserver counter = attach(adapter);

        // NetworkListScreen.removeItemAt hands the swiped index to the adapter.
        adapter.animateRemoval(1);

        assertEquals(Arrays.asList(videos.get(0), videos.get(2)), adapter.getItems());
        assertEquals(adapter.getItemCount(), counter.count);
    }

    @Test
    public void insertionNotificationsFollowTheFillerCells() {
        PlaylistVideoAdapter adapter = new PlaylistVideoAdapter() { };
        adapter.setItems(new ArrayList<>(videos(1)));
        CountingObserver counter = attach(adapter);

        // Fills the first row (a filler cell gives way) and then starts a new one (fillers added).
        for (PlaylistVideo video : videos(adapter.getColumnCount())) {
            adapter.addItem(video, 0);
            assertEquals(adapter.getItemCount(), counter.count);
        }
        assertEquals(adapter.getColumnCount() * 2, adapter.getItemCount());
    }

    private static List<PlaylistVideo> videos(int count) {
        List<PlaylistVideo> videos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            videos.add(new APIPlaylistVideo(new Video().setId("v" + i), new PlaylistItem().setId("p" + i)));
        }
        return videos;
    }

    /** Attaches the adapter to an unmeasured list (no filler rows for height) and follows its notifications. */
    private static CountingObserver attach(GridAdapter adapter) {
        new RecyclerView(RuntimeEnvironment.getApplication()).setAdapter(adapter);
        CountingObserver counter = new CountingObserver(adapter.getItemCount());
        adapter.registerAdapterDataObserver(counter);
        return counter;
    }

    /** Replays the notifications on a cell count, failing on a position outside the cells. */
    private static class CountingObserver extends RecyclerView.AdapterDataObserver {
        int count;

        CountingObserver(int count) {
            this.count = count;
        }

        @Override
        public void onItemRangeInserted(int position, int itemCount) {
            assertTrue("insert at " + position + " of " + count, position <= count);
            count += itemCount;
        }

        @Override
        public void onItemRangeRemoved(int position, int itemCount) {
            assertTrue("remove at " + position + " of " + count, position + itemCount <= count);
            count -= itemCount;
        }
    }
}
