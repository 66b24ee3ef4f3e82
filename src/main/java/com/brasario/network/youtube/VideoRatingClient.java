/*
 * Reads the signed-in user's rating of one video through the YouTube Data API. buildRequest
 * supplies a videos.getRating request. toResult casts the response and hands it to extractRating,
 * which yields the first VideoRating or null. handleResponse passes the response to an empty
 * handleResult.
 */
package com.brasario.network.youtube;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeRequest;
import com.google.api.services.youtube.model.VideoGetRatingResponse;
import com.google.api.services.youtube.model.VideoRating;

import java.io.IOException;

public class VideoRatingClient extends YouTubeClient {

    private String videoId;

    public VideoRatingClient(String videoId) {
        this.videoId = videoId;
    }

    protected YouTube.Videos.GetRating buildGetRatingRequest() throws IOException {
        return getYouTube().videos().getRating(videoId);
    }

    @Override
    protected Object toResult(Object responseObject) {
        return extractRating((VideoGetRatingResponse) responseObject);
    }

    protected void handleResult(VideoGetRatingResponse response) {
    }

    @Override
    protected YouTubeRequest buildRequest() throws IOException {
        return buildGetRatingRequest();
    }

    protected VideoRating extractRating(VideoGetRatingResponse videoRatingResponse) {
        VideoRating result = null;

        // Only one video id is requested, so only the first item is used. An empty item list
        // yields null.
        if (videoRatingResponse.getItems().size() > 0) {
            result = videoRatingResponse.getItems().get(0);
        }

        return result;
    }

    @Override
    protected void handleResponse(Object response) {
        handleResult((VideoGetRatingResponse) response);
    }
}
