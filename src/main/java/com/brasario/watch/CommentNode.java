/*
 * Wraps either a single reply Comment or a top-level CommentThread, and splits the thread's
 * replies into visible and hidden lists for display. Each batch that becomes visible is reversed
 * and prepended to visibleReplies. The thread constructor seeds up to two visible replies and
 * parks the rest as hidden. showHiddenReplies and addReplies later move more replies in, and
 * getMissingReplyCount compares the thread's total against what is visible. The display getters
 * all read through getComment, so they serve both kinds of node.
 */
package com.brasario.watch;

import com.google.api.services.youtube.model.Comment;
import com.google.api.services.youtube.model.CommentThread;
import com.brasario.util.StringUtils;
import com.brasario.util.ThumbnailUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommentNode
{
	private Comment comment;
	private CommentThread thread;

	private List<CommentNode> hiddenReplies = new ArrayList<>();
	private List<CommentNode> visibleReplies = new ArrayList<>();

	private String nextPageToken;

	public CommentNode(Comment comment)
	{
		this.comment = comment;
	}

	public CommentNode(CommentThread thread)
	{
		this.thread = thread;

		if (thread.getReplies() != null && thread.getReplies().getComments() != null)
		{
			for (int i = 0; i < thread.getReplies().getComments().size(); i++)
			{
				CommentNode reply = new CommentNode(thread.getReplies().getComments().get(i));

				// With replies A, B, C, D: A goes in first, then B is inserted at index 0, giving
				// visible [B, A] and hidden [C, D].
				if (i < 2)
					visibleReplies.add(0, reply);
				else
					hiddenReplies.add(reply);
			}
		}
	}

	public Comment getComment()
	{
		if (comment != null)
			return comment;

		if (thread != null)
		{
			return thread.getSnippet().getTopLevelComment();
		}

		return null;
	}

	public List<CommentNode> addReplies(List<CommentNode> comments, String nextPageToken)
	{
		this.nextPageToken = nextPageToken;
		// This reverses the caller's list in place, and the same reversed list is returned. For
		// example, [X, Y] turns visible into [Y, X, ...older].
		Collections.reverse(comments);
		visibleReplies.addAll(0, comments);

		// No further page means every reply is loaded, so the thread's total is reset to the
		// visible count. This reads thread, so call it only on thread nodes.
		if (nextPageToken == null)
			thread.getSnippet().setTotalReplyCount(new Long(visibleReplies.size()));

		return comments;
	}

	public String getId()
	{
		return getComment().getId();
	}

	public long getTotalReplyCount()
	{
		return hasThread() ? thread.getSnippet().getTotalReplyCount() : 0;
	}

	public long getMissingReplyCount()
	{
		// For a thread with a total of 10 and 2 visible replies, 8 remain to be shown or fetched.
		// Reply nodes give 0 - 0.
		return getTotalReplyCount() - visibleReplies.size();
	}

	public List<CommentNode> showHiddenReplies()
	{
		List<CommentNode> reversed = new ArrayList<>();

		for (CommentNode node : hiddenReplies)
		{
			// Inserting each node at index 0 reverses the hidden order, so [C, D] becomes [D, C]
			// before it goes ahead of the existing visible replies.
			reversed.add(0, node);
		}

		hiddenReplies.clear();
		visibleReplies.addAll(0, reversed);

		return reversed;
	}

	public boolean hasThread()
	{
		return thread != null;
	}

	public List<CommentNode> getVisibleReplies()
	{
		return visibleReplies;
	}

	public List<CommentNode> getHiddenReplies()
	{
		return hiddenReplies;
	}

	public String getNextPageToken()
	{
		return nextPageToken;
	}

	public String getAuthorName()
	{
		return getComment().getSnippet().getAuthorDisplayName();
	}

	public String getAuthorAvatarUrl()
	{
		return ThumbnailUtils.resizeUrl(getComment().getSnippet().getAuthorProfileImageUrl(), 128);
	}

	public String getText()
	{
		return getComment().getSnippet().getTextDisplay();
	}

	public long getLikeCount()
	{
		return getComment().getSnippet().getLikeCount();
	}

	public String getPublishedDate()
	{
		return StringUtils.formatDate(getComment().getSnippet().getPublishedAt());
	}
}
