package com.fennonor.reddit.rest;

import com.fennonor.reddit.model.Subreddit;
import com.fennonor.reddit.model.SubredditThing;
import com.fennonor.reddit.model.Thing;

import java.util.ArrayList;
import java.util.List;

/**
 * Subreddits found for query, in the order the server gave them. The query is "" for the plain
 * subreddit list. Every entry must be a SubredditThing or the cast throws.
 */
public class SubredditListAvailableEvent {

    public final String query;
    public final List<Subreddit> subreddits;

    public SubredditListAvailableEvent(String query, List<Thing> things) {
        this.query = query;
        subreddits = new ArrayList<>();
        for (Thing thing : things) {
            subreddits.add(((SubredditThing) thing).data);
        }
    }
}
