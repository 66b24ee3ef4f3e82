/*
 * Loads the replies under one comment node, 50 per page, as plain text. The constructor points the
 * request at the parent's comment id and resumes from the parent's saved page token. After each
 * page the next token goes back onto the request. mapToItems wraps each reply as a CommentNode and
 * skips any whose id already appears among the parent's visible replies.
 */
package com.brasario.network.youtube;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Comment;
import com.google.api.services.youtube.model.CommentListResponse;
import com.brasario.watch.CommentNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CommentReplyLoader extends YouTubeClient<YouTube.Comments.List, CommentListResponse, List<CommentNode>> {

    private CommentNode parentItem;

    public CommentReplyLoader(CommentNode parent) {
        super();
        parentItem = parent;
        // parentItem must be assigned before this line reads it; building the request here works
        // because buildRequest uses no fields.
        super.getRequest().setParentId(parentItem.getComment().getId());
        // With no saved token, loading starts from the first page.
        if (parent.getNextPageToken() != null) {
            super.getRequest().setPageToken(parent.getNextPageToken());
        }
        super.getRequest().setTextFormat("plainText");
    }

    /**
     * Linear scan of the parent's visible replies comparing ids, so each page costs replies times
     * visible replies comparisons.
     */
    private boolean isExistingReply(Comment reply) {
        boolean exists = false;

        for(CommentNode node : parentItem.getVisibleReplies()) {
            if (node.getId().equals(reply.getId())) {
                exists = true;
                break;
            }
        }

        return exists;
    }

    @Override
    protected YouTube.Comments.List buildRequest() throws IOException {
        return super.getYouTube().comments().list("id, snippet")
                .setMaxResults(50L);
    }

    @Override
    protected List<CommentNode> toResult(CommentListResponse response) {
        return mapToItems(response);
    }

    protected void applyPagination(CommentListResponse response) {
        // Set the page token.
        String nextPageToken = response.getNextPageToken();
        getRequest().setPageToken(nextPageToken);

        // Flag if there are more results available for later network calls.
        setHasNext(nextPageToken != null);
    }

    protected List<CommentNode> mapToItems(CommentListResponse response) {
        List<CommentNode> items = new ArrayList<>();

        // Example: the parent already shows replies r1 and r2, so a page of r1, r2, r3 yields a
        // node only for r3.
        for(Comment comment : response.getItems()) {
            if (!isExistingReply(comment)) {
                items.add(new CommentNode(comment));
            }
        }

        return items;
    }

    @Override
    protected void handleResponse(CommentListResponse result) {
        applyPagination(result);
    }
}
