/*
 * Loads one channel's snippet, content details, statistics, status and branding, either by id or
 * for the signed-in user, and returns only the first item of the response. handleResponse passes
 * the raw response to the onResult hook; no page token is kept.
 */
package com.brasario.network.youtube;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;

import java.io.IOException;

public class ChannelLoader extends YouTubeClient<YouTube.Channels.List, ChannelListResponse, Channel> {

    public ChannelLoader(String channelId) {
        super();
        // The constructor can call getRequest because buildRequest reads no fields of this class.
        super.getRequest().setId(channelId);
    }

    public ChannelLoader(boolean isMine) {
        super();
        super.getRequest().setMine(true);
    }

    protected YouTube.Channels.List buildRequest() throws IOException {
        return super.getYouTube().channels().list("snippet, contentDetails, statistics, status, brandingSettings")
                .setMaxResults(50L);
    }

    @Override
    protected Channel toResult(ChannelListResponse response) {
        return firstChannel(response);
    }

    protected Channel firstChannel(ChannelListResponse response) {
        // An empty response yields null.
        return response.getItems().size() > 0 ? response.getItems().get(0) : null;
    }

    @Override
    protected void handleResponse(ChannelListResponse response) {
        onResult(response);
    }

    /**
     * Empty hook for subclasses; it receives the whole response before toResult picks the first
     * channel.
     */
    protected void onResult(ChannelListResponse response) {

    }
}
