/*
 * Holds the videos to play, the current position in them, and a random play order over the same
 * items. A queue is built either from one video or from a playlist page with a start index and an
 * optional page token. setItems and addItems replace or extend the list and then rebuild the
 * random order with the current item moved to its front. getShuffledIndex and getOriginalIndex map
 * between the two orders with indexOf. shuffled stays null until shuffleItems or reshuffle runs,
 * so those mappings need one of these calls first.
 */
package com.brasario.watch;

import android.util.Log;

import com.brasario.db.models.DBVideo;
import com.brasario.models.common.Playlist;
import com.brasario.models.common.Video;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaybackQueue {
    public enum SourceType {
        Video,
        Playlist
    }

    private SourceType sourceType;

    private Playlist playlist;
    private List<WatchVideo> items;
    private String pageToken;
    /**
     * Position in items, the playlist order, not in shuffled.
     */
    private int index = 0;
    /**
     * Same item objects as items, in random order.
     */
    private List<WatchVideo> shuffled;

    public PlaybackQueue(DBVideo video) {
        sourceType = SourceType.Video;
        // Single-item queue; index stays 0.
        items = Arrays.asList(new WatchVideo(video));
    }

    public PlaybackQueue(Playlist playlist, List<WatchVideo> items, int index) {
        sourceType = SourceType.Playlist;
        this.playlist = playlist;
        this.items = items;
        this.index = index;
    }

    public PlaybackQueue(Playlist playlist, List<WatchVideo> items, int index, String pageToken) {
        sourceType = SourceType.Playlist;
        this.playlist = playlist;
        this.items = items;
        this.pageToken = pageToken;
        this.index = index;
    }

    public PlaybackQueue(Video video) {
        this(new DBVideo(video));
    }

    // Logs the original positions of the items in shuffled order.
    private void logShuffleOrder() {
        int [] positions = new int[shuffled.size()];
        for(int i = 0; i < shuffled.size(); i++) {
            WatchVideo item = shuffled.get(i);
            // indexOf returns the first match, so an item present twice reports its earlier
            // position.
            positions[i] = items.indexOf(item);
        }
        StringBuilder builder = new StringBuilder();
        for (int value : positions) {
            if(builder.length() > 0) {
                builder.append(',');
            }
            // For items [A,B,C] shuffled to [C,A,B], this logs '2','0','1'.
            builder.append("'").append("" + value).append("'");
        }
        Log.i("Shuffle Stack", builder.toString());
    }

    public WatchVideo getCurrentItem() {
        return items != null ? items.get(index) : null;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setItems(List<WatchVideo> list) {
        // Copies the caller's elements into a new growable list, so the queue does not hold the
        // caller's list.
        this.items = new ArrayList<>();
        for (WatchVideo video : list) {
            items.add(video);
        }
        // Uses the current index, which must still be a valid position in the new list.
        reshuffle();
    }

    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public int getOriginalIndex(int shuffledIndex) {
        WatchVideo item = shuffled.get(shuffledIndex);
        // Gives -1 when the shuffled item is no longer in items.
        return items.indexOf(item);
    }

    public void addItems(List<WatchVideo> list) {
        getItems().addAll(list);
        reshuffle();
    }

    public List<WatchVideo> getItems() {
        return items;
    }

    // Builds a random order; a non-negative firstIndex puts that item first.
    public void shuffleItems(int firstIndex) {
        // Works on a copy so the removals below leave items untouched.
        List<WatchVideo> source = new ArrayList<>(items);
        this.shuffled = new ArrayList<>();
        while (source.size() > 0) {
            // Math.random is in [0,1), so the pick is within 0..size-1; with size 3 and 0.7 it is
            // 2.
            int index = (int)(Math.random() * source.size());
            shuffled.add(source.remove(index));
        }
        // A negative firstIndex keeps the fully random order.
        if(firstIndex >= 0) {
            WatchVideo pick = items.get(firstIndex);
            // remove(Object) drops the first occurrence before the item is reinserted at the
            // front.
            this.shuffled.remove(pick);
            this.shuffled.add(0, pick);
        }
        logShuffleOrder();
    }

    public WatchVideo requireCurrentItem() {
        // Unlike getCurrentItem, there is no null check on items.
        return this.items.get(this.index);
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public int getIndex() {
        return this.index;
    }

    public String getPageToken() {
        return pageToken;
    }

    public List<WatchVideo> getShuffled() {
        return this.shuffled;
    }

    public int getShuffledIndex() {
        WatchVideo pick = this.items.get(getIndex());
        // Gives -1 if the current item is not in the shuffled list.
        return shuffled.indexOf(pick);
    }

    public void reshuffle() {
        // Keeps the current item first in the new random order.
        shuffleItems(index);
    }
}
