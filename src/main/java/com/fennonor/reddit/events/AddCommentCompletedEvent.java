/*
 * Holds a comment body and an id, set once at construction in private final fields.
 */
package com.fennonor.reddit.events;

public class AddCommentCompletedEvent {
    private final String commentBody;
    private final String id;

    public AddCommentCompletedEvent(String commentBody, String id) {
        this.commentBody = commentBody;
        this.id = id;
    }
}
