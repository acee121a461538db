/*
 * Turns a list of things into an event holding their subreddits, sorted case-insensitively by
 * display name; the no-argument form leaves the list null, not empty.
 */
package com.fennonor.reddit.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MySubredditListAvailableEvent implements Serializable {

    public List<Subreddit> subreddits;

    public MySubredditListAvailableEvent() {
        subreddits = null;
    }

    public MySubredditListAvailableEvent(List<Thing> things) {
        subreddits = new ArrayList<>();
        for (Thing thing : things) {
            // Each thing must be a SubredditThing, or the cast throws ClassCastException.
            subreddits.add(((SubredditThing) thing).data);
        }

        Collections.sort(subreddits);
    }
}
