/*
 * Pairs the subreddit being subscribed to with the server's subscribe response; only the subreddit
 * is public, the response stays private.
 */
package com.fennonor.reddit.events;

import com.fennonor.reddit.model.Subreddit;
import com.fennonor.reddit.model.SubscribeResponse;

public class SubscribeEvent {
    public final Subreddit subreddit;
    private final SubscribeResponse subscribeResponse;

    public SubscribeEvent(SubscribeResponse subscribeResponse, Subreddit subreddit) {
        this.subscribeResponse = subscribeResponse;
        this.subreddit = subreddit;
    }
}
