/*
 * Carries a fetched list of comments and the sort order they belong to, plus an optional link.
 */
package com.fennonor.reddit.events;

import com.fennonor.reddit.model.CommentItem;
import com.fennonor.reddit.model.Link;

import java.util.List;

public class CommentsAvailableEvent {
    public final List<CommentItem> comments;
    public final String sortOrder;
    /**
     * Unlike the other fields, link is mutable and stays null after construction until setLink is
     * called.
     */
    public Link link;

    public CommentsAvailableEvent(List<CommentItem> comments, String sortOrder) {
        this.comments = comments;
        this.sortOrder = sortOrder;
    }

    public void setLink(Link link) {
        this.link = link;
    }
}
