/*
 * Starts a new top-level comment on a video. buildRequest nests the text in a comment, sets that
 * comment as the top-level comment of a thread snippet tied to videoId, and sends the thread as a
 * commentThreads insert. The created thread is returned unchanged and is also passed to the
 * onResult hook.
 */
package com.brasario.network.youtube;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Comment;
import com.google.api.services.youtube.model.CommentSnippet;
import com.google.api.services.youtube.model.CommentThread;
import com.google.api.services.youtube.model.CommentThreadSnippet;

import java.io.IOException;

public class CommentThreadInserter extends YouTubeClient<YouTube.CommentThreads.Insert, CommentThread, CommentThread> {

    private String videoId;
    private String text;

    public CommentThreadInserter(String videoId, String text) {
        this.videoId = videoId;
        this.text = text;
    }

    @Override
    protected YouTube.CommentThreads.Insert buildRequest() throws IOException {
        // Only the text is set on the inner comment; the video is named on the thread snippet, not
        // on the comment.
        CommentSnippet snippet = new CommentSnippet();
        snippet.setTextOriginal(text);

        Comment comment = new Comment();
        comment.setSnippet(snippet);

        CommentThreadSnippet threadSnippet = new CommentThreadSnippet();
        threadSnippet.setVideoId(videoId);
        threadSnippet.setTopLevelComment(comment);

        CommentThread thread = new CommentThread();
        thread.setSnippet(threadSnippet);

        return super.getYouTube().commentThreads().insert("id, snippet", thread);
    }

    @Override
    protected CommentThread toResult(CommentThread response) {
        return mapResult(response);
    }

    protected CommentThread mapResult(CommentThread response) {
        return response;
    }

    @Override
    protected void handleResponse(CommentThread response) {
        onResult(response);
    }

    /**
     * Empty hook; runs from handleResponse before toResult.
     */
    protected void onResult(CommentThread response) {

    }
}
