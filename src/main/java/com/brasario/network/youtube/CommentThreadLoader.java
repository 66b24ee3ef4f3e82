/*
 * Loads a video's top-level comment threads, 50 per page, in plain text and in the chosen order.
 * It flattens each thread and its visible replies into one list of CommentNode. The constructor
 * fully configures the request. handleResponse then stores each page's next token on that same
 * request, so the following load continues where this one stopped.
 */
package com.brasario.network.youtube;

import android.support.annotation.NonNull;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CommentThread;
import com.google.api.services.youtube.model.CommentThreadListResponse;
import com.brasario.R;
import com.brasario.application.BaseApplication;
import com.brasario.watch.CommentNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CommentThreadLoader extends YouTubeClient<YouTube.CommentThreads.List, CommentThreadListResponse, List<CommentNode>> {

    /**
     * The constant names are sent to the service as the order value, and toString only supplies a
     * localized label for display. Renaming a constant therefore changes the request, while
     * editing toString does not.
     */
    public enum CommentOrder {
        relevance, time;

        @Override
        public String toString() {
            // relevance keeps this default label; only time replaces it.
            String res = BaseApplication.getInstance().getString(R.string.top_comments);
            switch(this) {
                case time:
                    res = BaseApplication.getInstance().getString(R.string.newest_first);
                    break;
            }

            return res;
        }

    }

    public CommentThreadLoader(String videoId, @NonNull CommentOrder order) {
        super();
        super.getRequest().setVideoId(videoId);
        super.getRequest().setTextFormat("plainText");
        // Uses name() rather than toString(), so the localized label never reaches the request.
        super.getRequest().setOrder(order.name());
    }

    @Override
    protected YouTube.CommentThreads.List buildRequest() throws IOException {
        return super.getYouTube().commentThreads().list("id, replies, snippet")
                .setMaxResults(50L);
    }

    @Override
    protected List<CommentNode> toResult(CommentThreadListResponse response) {
        return mapToItems(response);
    }

    protected void applyPagination(CommentThreadListResponse response) {
        // Set the page token.
        String nextPageToken = response.getNextPageToken();
        getRequest().setPageToken(nextPageToken);

        // Flag if there are more results available for later network calls.
        setHasNext(nextPageToken != null);
    }

    protected List<CommentNode> mapToItems(CommentThreadListResponse response) {
        List<CommentNode> items = new ArrayList<>();

        for(CommentThread thread : response.getItems()) {
            // Example: a thread with two visible replies adds three nodes: the thread first, then
            // its replies in the order getVisibleReplies returns them.
            CommentNode commentNode = new CommentNode(thread);
            items.add(commentNode);
            items.addAll(commentNode.getVisibleReplies());
        }

        return items;
    }

    @Override
    protected void handleResponse(CommentThreadListResponse result) {
        applyPagination(result);
    }
}
