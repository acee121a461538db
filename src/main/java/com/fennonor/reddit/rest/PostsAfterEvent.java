/*
 * Carries a fetched page of listing data together with the subreddit name it belongs to.
 */
package com.fennonor.reddit.rest;

import com.fennonor.reddit.model.Listing;

public class PostsAfterEvent {

    public final Listing listing;
    public final String subreddit;

    public PostsAfterEvent(Listing data, String subreddit) {
        this.listing = data;
        this.subreddit = subreddit;
    }
}
