/*
 * Built from a playlist item, a common Video or a database video, each of which supplies the id,
 * title and thumbnail URL; setDbVideo and applyInfo can overwrite these later. The comment methods
 * keep commentItems, a flat list, in step with each node's replies by inserting nodes right after
 * their parent. insertAfterItem, expandItem and insertItems need setCommentItems to have been
 * called first, because the list starts null.
 */
package com.brasario.watch;

import android.graphics.Bitmap;

import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.VideoRating;
import com.brasario.db.models.DBDownloadVideo;
import com.brasario.db.models.DBVideo;
import com.brasario.models.common.Video;
import com.brasario.models.web.VideoUrlInfo;
import com.brasario.models.web.WebWatchRelatedVideo;
import com.brasario.models.web.WebWatchVideoInfoObject;
import com.brasario.network.youtube.CommentThreadLoader.CommentOrder;
import com.brasario.network.youtube.RateVideoClient;
import com.brasario.util.ThumbnailUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Per-video state for the watch screen. It holds the id, title and thumbnail from whichever source
 * built it, the stream URLs to choose from, the rating, related videos, and the comment tree
 * flattened into commentItems.
 */
public class WatchVideo {
    private DBVideo dbVideo;
    private DBDownloadVideo downloadVideo;
    private List<VideoUrlInfo> urlInfos = new ArrayList<>();
    /**
     * -100 marks no selection. getSelectedUrl returns null for any index outside the list, and
     * selectUrl sets -1 for an info that is not listed.
     */
    private int selectedIndex = -100;
    private RateVideoClient.RatingType rating;
    /**
     * Replaced by applyInfo; it is separate from relatedVideos, which only takeRelatedVideos hands
     * out.
     */
    public List<WebWatchRelatedVideo> relatedList = new ArrayList<>();
    private Bitmap thumbnail;
    private boolean hasInfo;
    private CommentOrder sortOrder = CommentOrder.relevance;
    /**
     * Held until setCommentItems runs. It is cleared once added at the top, and kept when the list
     * already holds it.
     */
    private CommentNode pinnedItem;
    private List<CommentNode> commentItems;
    private String thumbnailUrl;
    private String videoId;
    private String title;
    public List<WebWatchRelatedVideo> relatedVideos;
    public String nextUrl;

    public WatchVideo(PlaylistItem item) {
        // Playlist items carry the video id in contentDetails and the title and thumbnails in
        // snippet.
        this.videoId = item.getContentDetails().getVideoId();
        this.thumbnailUrl = ThumbnailUtils.getThumbnailUrl(item.getSnippet().getThumbnails());
        this.title = item.getSnippet().getTitle();
    }

    public WatchVideo(Video video) {
        this.videoId = video.getIdentifier();
        this.thumbnailUrl = video.getThumbnailUrl();
        this.title = video.getTitle();
    }

    public WatchVideo(DBVideo dbVideo) {
        setDbVideo(dbVideo);
    }

    /**
     * Wraps each video in the same order.
     */
    public static List<WatchVideo> wrapVideos(List<? extends Video> items) {
        List<WatchVideo> watchVideos = new ArrayList<>();
        for (Video item : items) {
            watchVideos.add(new WatchVideo(item));
        }
        return watchVideos;
    }

    public static List<WatchVideo> wrapDbVideos(List<? extends DBVideo> videoList) {
        List<WatchVideo> watchVideos = new ArrayList<>();
        for (DBVideo item : videoList) {
            watchVideos.add(new WatchVideo(item));
        }
        return watchVideos;
    }

    /**
     * newNode joins afterNode's visible replies first, so the flat index lands after afterNode and
     * all its visible replies, the new one included. This assumes those replies sit directly below
     * afterNode. Example: afterNode at 4 with 2 replies becomes 3 replies, and newNode goes in at
     * 7. Returns -1 if afterNode is not listed, though the reply is still attached. commentItems
     * must be set.
     */
    public int insertAfterItem(CommentNode newNode, CommentNode afterNode) {
        afterNode.getVisibleReplies().add(newNode);
        int index = commentItems.indexOf(afterNode);
        if (index >= 0) {
            index += afterNode.getVisibleReplies().size();
            commentItems.add(index, newNode);
            return index;
        }
        return -1;
    }

    public String getVideoId() {
        return videoId;
    }

    public List<CommentNode> expandItem(CommentNode node) {
        // showHiddenReplies returns the replies it now shows, and they go in right after node. If
        // node is not listed, indexOf gives -1 and they go in at the head of the list.
        List<CommentNode> hiddenItems = node.showHiddenReplies();
        commentItems.addAll(commentItems.indexOf(node) + 1, hiddenItems);
        return hiddenItems;
    }

    public void setSelectedIndex(int position) {
        this.selectedIndex = position;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setDownloadVideo(DBDownloadVideo downloadVideo) {
        this.downloadVideo = downloadVideo;
    }

    /**
     * dbVideo must be non-null; its id, thumbnail URL and title overwrite whatever the constructor
     * set.
     */
    public void setDbVideo(DBVideo dbVideo) {
        this.dbVideo = dbVideo;
        this.videoId = dbVideo.videoId;
        this.thumbnailUrl = dbVideo.getThumbnailUrl();
        this.title = dbVideo.getTitle();
    }

    public void setRatingFrom(VideoRating rating) {
        // "like" and "dislike" map directly, and any other string gives None.
        switch (rating.getRating()) {
            case "like":
                this.rating = RateVideoClient.RatingType.Like;
                break;
            case "dislike":
                this.rating = RateVideoClient.RatingType.Dislike;
                break;
            default:
                this.rating = RateVideoClient.RatingType.None;
                break;
        }
    }

    public void selectUrl(VideoUrlInfo urlInfo) {
        // indexOf matches by equals. An info that is not listed gives -1, which getSelectedUrl
        // treats as no selection.
        selectedIndex = urlInfos.indexOf(urlInfo);
    }

    public void applyInfo(WebWatchVideoInfoObject infoObject) {
        // Metadata replaces the id, title and thumbnail only when present. The related list and
        // next URL are always replaced with whatever the info object returns.
        if (infoObject.metadata != null) {
            setDbVideo(infoObject.metadata);
        }
        relatedList = infoObject.getRelatedVideos();
        nextUrl = infoObject.getNextUrl();
        hasInfo = true;
    }

    public void setSortOrder(CommentOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setRating(RateVideoClient.RatingType rating) {
        this.rating = rating;
    }

    public void insertItems(CommentNode toParent, List<CommentNode> viewReplies, String nextPageToken) {
        // addReplies returns the nodes to show, and they go right after toParent. When toParent is
        // not listed, nothing is inserted into the flat list, though the replies are still added
        // to it.
        List<CommentNode> added = toParent.addReplies(viewReplies, nextPageToken);
        int index = commentItems.indexOf(toParent);
        if (index >= 0) {
            commentItems.addAll(index + 1, added);
        }
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setPinnedItem(CommentNode pinnedItem) {
        this.pinnedItem = pinnedItem;
    }

    public String getTitle() {
        return title;
    }

    public void setUrlInfos(List<VideoUrlInfo> urlInfos) {
        // selectedIndex is not reset here, so it keeps indexing whatever list is set.
        this.urlInfos = urlInfos;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setCommentItems(List<CommentNode> commentItems) {
        // The caller's list is kept, not copied, and later inserts, including the pinned item
        // below, change it in place.
        this.commentItems = commentItems;
        if (pinnedItem != null) {
            Iterator<CommentNode> iterator = commentItems.iterator();
            boolean listed = false;
            while (iterator.hasNext()) {
                // Matches by comment id, so a different node object for the same comment counts as
                // listed.
                if (iterator.next().getComment().getId().equals(pinnedItem.getComment().getId())) {
                    listed = true;
                    break;
                }
            }

            // The pinned item goes on top unless the list already holds it
            if (!listed) {
                this.commentItems.add(0, pinnedItem);
                // When the pinned item was already listed, pinnedItem stays set and is checked
                // again on the next setCommentItems.
                pinnedItem = null;
            }
        }
    }

    public String getChannelName() {
        // Returns an empty string when no database video is set.
        return dbVideo != null ? dbVideo.getChannelTitle() : "";
    }

    public DBVideo getDbVideo() {
        return dbVideo;
    }

    public boolean hasInfo() {
        return hasInfo;
    }

    public List<VideoUrlInfo> getUrlInfos() {
        return urlInfos;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public VideoUrlInfo getSelectedUrl() {
        // Any index outside 0 to size - 1, including the -100 default, gives null.
        return selectedIndex >= 0 && selectedIndex < urlInfos.size() ? urlInfos.get(selectedIndex) : null;
    }

    public DBDownloadVideo getDownloadVideo() {
        return downloadVideo;
    }

    public RateVideoClient.RatingType getRating() {
        return rating;
    }

    public List<WebWatchRelatedVideo> takeRelatedVideos() {
        // Hands the list out once; later calls return a new empty list until relatedVideos is set
        // again.
        if (relatedVideos != null) {
            List<WebWatchRelatedVideo> tmp = relatedVideos;
            relatedVideos = null;
            return tmp;
        } else {
            return new ArrayList<>();
        }
    }

    public CommentOrder getSortOrder() {
        return sortOrder;
    }

    /**
     * Returns 0 before any list is set and after clearCommentItems.
     */
    public int getItemCount() {
        return commentItems != null ? commentItems.size() : 0;
    }

    public void clearCommentItems() {
        this.commentItems = null;
    }

    public List<CommentNode> getCommentItems() {
        return commentItems;
    }
}
