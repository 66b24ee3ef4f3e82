/*
 * Lists the signed-in user's subscriptions 50 per page and returns each page's items unchanged.
 * handleResponse writes the next page token back onto the reused request and sets hasNext from
 * whether one exists.
 */
package com.brasario.network.youtube;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.SubscriptionListResponse;

import java.io.IOException;
import java.util.List;

public class SubscriptionLoader extends YouTubeClient<YouTube.Subscriptions.List, SubscriptionListResponse, List<Subscription>> {


    /**
     * mine=true needs an OAuth token, which fetchResponse attaches only when a user is signed in.
     */
    protected YouTube.Subscriptions.List buildRequest() throws IOException {
        return super.getYouTube().subscriptions().list("id, snippet")
                .setMine(true).setMaxResults(50L);
    }

    @Override
    protected List<Subscription> toResult(SubscriptionListResponse response) {
        return extractItems(response);
    }

    protected void applyPagination(SubscriptionListResponse response) {
        // Set the page token.
        String nextPageToken = response.getNextPageToken();
        getRequest().setPageToken(nextPageToken);

        // Flag if there are more results available for later network calls.
        setHasNext(nextPageToken != null);
    }

    protected List<Subscription> extractItems(SubscriptionListResponse response) {
        // Returns the service's own list object, not a copy made here.
        return response.getItems();
    }

    @Override
    protected void handleResponse(SubscriptionListResponse result) {
        applyPagination(result);
    }
}
