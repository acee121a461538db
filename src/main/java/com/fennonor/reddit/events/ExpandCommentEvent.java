/*
 * Carries the single CommentItem to expand in a public final field.
 */
package com.fennonor.reddit.events;

import com.fennonor.reddit.model.CommentItem;

public class ExpandCommentEvent {
    public final CommentItem commentItem;

    public ExpandCommentEvent(CommentItem commentItem) {
        this.commentItem = commentItem;
    }
}
