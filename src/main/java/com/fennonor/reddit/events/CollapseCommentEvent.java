/*
 * Carries the single CommentItem to collapse in a public final field.
 */
package com.fennonor.reddit.events;

import com.fennonor.reddit.model.CommentItem;

public class CollapseCommentEvent {
    public final CommentItem commentItem;

    public CollapseCommentEvent(CommentItem commentItem) {
        this.commentItem = commentItem;
    }
}
