/*
 * Turns one page of a channel's activity feed into a list of videos, each with its activities
 * attached. buildRequest asks for up to 50 activities of channelId. After each page,
 * handleResponse stores the next page token on the same request. toResult then pulls a video id
 * out of every activity, fetches those videos' details in one synchronous second call, and groups
 * the activities under the video they refer to. A failure in the details call gives an empty page
 * rather than an error.
 */
package com.brasario.network.youtube;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Activity;
import com.google.api.services.youtube.model.ActivityContentDetails;
import com.google.api.services.youtube.model.ActivityListResponse;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.common.base.Joiner;
import com.brasario.models.api.APIActivityVideo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActivityVideoLoader extends YouTubeClient<YouTube.Activities.List, ActivityListResponse, List<APIActivityVideo>> {

    /**
     * Replaced by a fresh client each time a page is mapped; it only exists to run that page's
     * details call.
     */
    private VideoListClient videoDetailsClient;
    private String channelId;

    public ActivityVideoLoader(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Checks the activity kinds in a fixed order (upload, like, favorite, comment, playlist item)
     * and takes the id from the first one present. Returns null when none is present, so callers
     * must skip such activities.
     */
    private String extractVideoId(Activity activity) {
        String videoId = null;
        ActivityContentDetails details = activity.getContentDetails();

        if (details.getUpload() != null)
            videoId = details.getUpload().getVideoId();
        else if (details.getLike() != null)
            videoId = details.getLike().getResourceId().getVideoId();
        else if (details.getFavorite() != null)
            videoId = details.getFavorite().getResourceId().getVideoId();
        else if (details.getComment() != null)
            videoId = details.getComment().getResourceId().getVideoId();
        else if (details.getPlaylistItem() != null)
            videoId = details.getPlaylistItem().getResourceId().getVideoId();

        return videoId;
    }

    /**
     * Builds the comma-separated id list for the details request and drops activities with no
     * video id; order and repeats follow the activities.
     */
    private String joinVideoIds(List<Activity> activities) {
        List<String> ids = new ArrayList<>();
        for (Activity activity : activities) {
            String videoId = extractVideoId(activity);

            if (videoId != null)
                ids.add(videoId);
        }

        return Joiner.on(',').join(ids);
    }

    @Override
    protected YouTube.Activities.List buildRequest() throws IOException {
        // channelId is read here rather than in the constructor, and getRequest builds the request
        // lazily, so the field is already set when this runs.
        YouTube.Activities.List request = super.getYouTube().activities().list("id, snippet, contentDetails")
                .setMaxResults(50L);
        request.setChannelId(channelId);

        return request;
    }

    @Override
    protected List<APIActivityVideo> toResult(ActivityListResponse response) {
        return mapToVideos(response);
    }

    protected void applyPagination(ActivityListResponse response) {
        // Set the page token.
        String nextPageToken = response.getNextPageToken();
        getRequest().setPageToken(nextPageToken);

        // Flag if there are more results available for later network calls.
        setHasNext(nextPageToken != null);
    }

    /**
     * Example: activities upload A, like B, upload A give the ids "A,B,A". If details come back
     * for A and B, the first A creates a video and B creates another. The third activity is then
     * added to the existing A entry, giving two videos in first-seen order.
     */
    protected List<APIActivityVideo> mapToVideos(ActivityListResponse response) {
        List<Activity> activities = response.getItems();
        // Get video details
        videoDetailsClient = new VideoListClient();
        videoDetailsClient.getRequest().setId(joinVideoIds(activities));

        List<APIActivityVideo> videos;
        try {
            VideoListResponse videoDetailsResponse = videoDetailsClient.execute();
            videos = new ArrayList<>();

            for (Activity activity : activities) {
                String apiVideoId = extractVideoId(activity);
                if (apiVideoId != null) {
                    // Activities whose video is absent from the details response produce nothing.
                    for (Video vid : videoDetailsResponse.getItems()) {
                        if (vid.getId().equals(apiVideoId)) {
                            // Check if video already exists, add activity
                            APIActivityVideo video = APIActivityVideo.findByVideoId(videos, vid.getId());
                            if (video == null) {
                                videos.add(new APIActivityVideo(vid, activity));
                            } else {
                                video.addActivity(activity);
                            }
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception in the details call or the mapping discards partial results and
            // returns an empty list, even though the page token has already advanced.
            videos = new ArrayList<>();
        }

        return videos;
    }

    @Override
    protected void handleResponse(ActivityListResponse result) {
        applyPagination(result);
    }
}
