/*
 * Carries a comment body and the id it replies to as public final fields; the reply dialog posts
 * it on the bus.
 */
package com.fennonor.reddit.events;

public class AddCommentEvent {

    public final String commentBody;
    public final String id;

    public AddCommentEvent(String commentBody, String id) {
        this.commentBody = commentBody;
        this.id = id;
    }
}
