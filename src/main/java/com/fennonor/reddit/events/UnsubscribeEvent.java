/*
 * Pairs the subreddit being left with the server's subscribe response; only the subreddit is
 * public, the response stays private.
 */
package com.fennonor.reddit.events;

import com.fennonor.reddit.model.Subreddit;
import com.fennonor.reddit.model.SubscribeResponse;

public class UnsubscribeEvent {
    public final Subreddit subreddit;
    private final SubscribeResponse subscribeResponse;

    public UnsubscribeEvent(SubscribeResponse subscribeResponse, Subreddit subreddit) {
        this.subscribeResponse = subscribeResponse;
        this.subreddit = subreddit;
    }
}
