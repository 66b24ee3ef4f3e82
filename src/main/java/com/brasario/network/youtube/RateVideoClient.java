/*
 * Sets the signed-in user's rating for one video through the YouTube Data API and produces no
 * result value. buildRequest supplies a videos.rate request for the chosen RatingType. toResult
 * only casts the response to Void and returns null, and handleResponse passes the response on to
 * an empty handleResult, so nothing is stored.
 */
package com.brasario.network.youtube;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeRequest;

import java.io.IOException;

public class RateVideoClient extends YouTubeClient {
    private String videoId;
    private RatingType rating;

    public RateVideoClient(String videoId, RatingType rating) {
        this.videoId = videoId;
        this.rating = rating;
    }

    protected YouTube.Videos.Rate buildRateRequest() throws IOException {
        YouTube.Videos.Rate rate;

        // Like maps to "like" and Dislike to "dislike". Any other value, None included, sends
        // "none", which clears an existing rating. A null rating throws at the switch.
        switch (rating) {
            case Like:
                rate = getYouTube().videos().rate(videoId, "like");
                break;
            case Dislike:
                rate = getYouTube().videos().rate(videoId, "dislike");
                break;
            default:
                rate = getYouTube().videos().rate(videoId, "none");
                break;
        }

        return rate;
    }

    @Override
    protected Object toResult(Object responseObject) {
        // Always returns null, since emptyResult ignores its argument.
        return emptyResult((Void) responseObject);
    }

    protected void handleResult(Void response) {
    }

    @Override
    protected YouTubeRequest buildRequest() throws IOException {
        return buildRateRequest();
    }

    protected Void emptyResult(Void result) {
        return null;
    }

    @Override
    protected void handleResponse(Object response) {
        handleResult((Void) response);
    }

    public enum RatingType
    {
        None,
        Like,
        Dislike
    }
}
