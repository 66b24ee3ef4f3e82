/*
 * Subscribes to a channel for the account whose token fetchResponse attaches. buildRequest builds
 * a subscription whose snippet holds a channel resource id and inserts it. The created
 * subscription is returned as is and passed to onResult.
 */
package com.brasario.network.youtube;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.SubscriptionSnippet;

import java.io.IOException;

public class SubscriptionInserter extends YouTubeClient<YouTube.Subscriptions.Insert, Subscription, Subscription> {

    private String channelId;

    public SubscriptionInserter(String channelId) {
        this.channelId = channelId;
    }

    @Override
    protected YouTube.Subscriptions.Insert buildRequest() throws IOException {
        Subscription subscription = new Subscription();
        SubscriptionSnippet snippet = new SubscriptionSnippet();

        // The generic setter keys must match the API's field names; the kind marks the target as a
        // channel.
        ResourceId resourceId = new ResourceId();
        resourceId.set("channelId", channelId);
        resourceId.set("kind", "youtube#channel");

        snippet.setResourceId(resourceId);
        subscription.setSnippet(snippet);

        return super.getYouTube().subscriptions().insert("id, snippet", subscription);
    }

    @Override
    protected Subscription toResult(Subscription response) {
        return mapResult(response);
    }

    /**
     * Identity mapping; override it to transform the created subscription.
     */
    protected Subscription mapResult(Subscription response) {
        return response;
    }

    @Override
    protected void handleResponse(Subscription response) {
        onResult(response);
    }

    protected void onResult(Subscription response) {

    }
}
