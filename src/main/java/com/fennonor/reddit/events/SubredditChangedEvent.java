/*
 * Carries the name of the newly selected subreddit in a mutable public field.
 */
package com.fennonor.reddit.events;

public class SubredditChangedEvent {
    public String subreddit;
    public SubredditChangedEvent(String subreddit) {
        this.subreddit = subreddit;
    }
}
