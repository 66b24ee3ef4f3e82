/*
 * Deletes one subscription through the YouTube Data API by the subscription's own id. buildRequest
 * supplies the delete request. toResult returns null, and handleResponse passes the response to an
 * empty handleResult, so the call produces no value.
 */
package com.brasario.network.youtube;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeRequest;

import java.io.IOException;

public class SubscriptionDeleteClient extends YouTubeClient {

    /**
     * This is the subscription resource's id, not a channel id; SubscriptionManager passes
     * sub.getId().
     */
    private String subscriptionId;

    public SubscriptionDeleteClient(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    protected YouTube.Subscriptions.Delete buildDeleteRequest() throws IOException {
        return getYouTube().subscriptions()
                .delete(subscriptionId);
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
        return buildDeleteRequest();
    }

    protected Void emptyResult(Void result) {
        return null;
    }

    @Override
    protected void handleResponse(Object response) {
        handleResult((Void) response);
    }
}
