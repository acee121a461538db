/*
 * Holds a subreddit name, a title and a body in private final fields, set once at construction.
 */
package com.fennonor.reddit.events;

public class CreatePostEvent {

    private final String subredditName, title, body;

    public CreatePostEvent(String subredditName, String title, String body) {
        this.subredditName = subredditName;
        this.title = title;
        this.body = body;
    }
}
