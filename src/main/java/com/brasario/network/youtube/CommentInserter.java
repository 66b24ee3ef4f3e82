/*
 * Posts a reply. buildRequest wraps the text in a comment snippet whose parent is parentId and
 * sends it as a comments insert. The created comment goes unchanged to the onResult hook and out
 * as the result.
 */
package com.brasario.network.youtube;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Comment;
import com.google.api.services.youtube.model.CommentSnippet;

import java.io.IOException;

public class CommentInserter extends YouTubeClient<YouTube.Comments.Insert, Comment, Comment> {

    private String parentId;
    private String text;

    public CommentInserter(String parentId, String text) {
        this.parentId = parentId;
        this.text = text;
    }

    @Override
    protected YouTube.Comments.Insert buildRequest() throws IOException {
        // The fields are read on the first getRequest call, after the constructor has stored them,
        // because the constructor does not build the request.
        CommentSnippet snippet = new CommentSnippet();
        snippet.setParentId(parentId);
        snippet.setTextOriginal(text);

        Comment comment = new Comment();
        comment.setSnippet(snippet);

        return super.getYouTube().comments().insert("id, snippet", comment);
    }

    @Override
    protected Comment toResult(Comment response) {
        return mapResult(response);
    }

    protected Comment mapResult(Comment response) {
        return response;
    }

    @Override
    protected void handleResponse(Comment response) {
        onResult(response);
    }

    /**
     * Empty hook; called from handleResponse before toResult.
     */
    protected void onResult(Comment response) {

    }
}
