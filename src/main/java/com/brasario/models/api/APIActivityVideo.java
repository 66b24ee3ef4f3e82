/*
 * Wraps an API video together with the distinct kinds of activity seen for it, so a feed entry can
 * show text such as "uploaded, liked". getType and getTypeString classify an Activity by testing
 * its content details in one fixed order, and addActivity uses getType to keep at most one
 * activity of each kind, in the order first seen.
 */
package com.brasario.models.api;

import com.google.api.services.youtube.model.Activity;
import com.google.api.services.youtube.model.ActivityContentDetails;
import com.google.common.base.Joiner;
import com.brasario.models.common.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * An API video that also integrates an Activity model, used to obtain the specific activity type (liked, commented etc)
 */
public class APIActivityVideo extends APIVideo implements Video {

    /**
     * None covers activities whose content details carry none of the five checked parts.
     */
    public enum Type {
        Upload,
        Like,
        Favorite,
        Comment,
        AddToPlaylist,
        None,
    }

    private List<Activity> activities = new ArrayList<Activity>();

    public APIActivityVideo(com.google.api.services.youtube.model.Video video, Activity initialActivity) {
        super(video);
        addActivity(initialActivity);
    }

    /**
     * Linear scan by video id; returns null when no item matches.
     */
    public static APIActivityVideo findByVideoId(List<APIActivityVideo> items, String id) {
        for (APIActivityVideo item : items) {
            if (item.getIdentifier().equals(id)) return item;
        }
        return null;
    }

    /**
     * The first non-null part wins in the order upload, like, favorite, comment, playlist item;
     * content details must be present.
     */
    public static Type getType(Activity activity) {
        ActivityContentDetails details = activity.getContentDetails();

        Type activityType;
        if (details.getUpload() != null) {
            activityType = Type.Upload;
        } else if (details.getLike() != null) {
            activityType = Type.Like;
        } else if (details.getFavorite() != null) {
            activityType = Type.Favorite;
        } else if (details.getComment() != null) {
            activityType = Type.Comment;
        } else if (details.getPlaylistItem() != null) {
            activityType = Type.AddToPlaylist;
        } else {
            activityType = Type.None;
        }
        return activityType;
    }

    public static String getTypeString(Activity activity) {

        ActivityContentDetails details = activity.getContentDetails();

        String string;
        if (details.getUpload() != null) {
            string = "uploaded";
        } else if (details.getLike() != null) {
            string = "liked";
        } else if (details.getFavorite() != null) {
            string = "favorited";
        } else if (details.getComment() != null) {
            string = "commented";
        } else if (details.getPlaylistItem() != null) {
            string = "added to playlist";
        } else {
            string = "none";
        }

        return string;
    }

    /**
     * A second activity of a kind already held is dropped, so two likes still read "liked" once.
     */
    public void addActivity(Activity activity) {
        boolean alreadyContains = false;
        for (Activity act : activities) {
            if (APIActivityVideo.getType(activity) == APIActivityVideo.getType(act)) {
                alreadyContains = true;
                break;
            }
        }
        if (!alreadyContains) {
            activities.add(activity);
        }
    }

    /**
     * Example: an upload followed by a comment gives "uploaded, commented".
     */
    public String getActivitiesText() {
        List<String> activityStrings = new ArrayList<String>();
        for (Activity activity : activities) {
            activityStrings.add(getTypeString(activity));
        }
        return Joiner.on(", ").join(activityStrings);
    }
}
