package com.fennonor.reddit.model;

import java.util.List;

/**
 * Event sent when a MoreComments object was expanded and the additional items have been loaded.
 */
public class MoreCommentsAvailableEvent {

    /**
     * The list of comments replacing the MoreComments in the list
     */
    public final List<CommentItem> comments;

    /**
     * The MoreComments object
     */
    public final More moreItem;

    public MoreCommentsAvailableEvent(List<CommentItem> newItems, More moreItem) {

        // Stores the caller's list itself, so later changes to that list show through this event.
        this.comments = newItems;
        this.moreItem = moreItem;
    }
}
