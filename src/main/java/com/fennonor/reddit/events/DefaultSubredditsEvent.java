/*
 * Builds a sorted list of subreddits from fetched things, dropping over-18 ones unless the user's
 * preference allows them.
 */
package com.fennonor.reddit.events;

import com.fennonor.reddit.model.Subreddit;
import com.fennonor.reddit.model.SubredditThing;
import com.fennonor.reddit.model.Thing;
import com.fennonor.reddit.utils.PrefsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultSubredditsEvent implements Serializable {

    public List<Subreddit> subreddits;

    /**
     * The no-arg constructor leaves subreddits null, so readers must handle a null list.
     */
    public DefaultSubredditsEvent() { }

    public DefaultSubredditsEvent(List<Thing> subredditThings) {

        // The preference defaults to false, so over-18 subreddits are filtered out unless the user
        // has turned it on.
        boolean showNsfwContent = PrefsUtils.getBoolean("show_nsfw_content", false);

        subreddits = new ArrayList<Subreddit>();
        for (Thing thing : subredditThings) {
            // Every element must be a SubredditThing; any other Thing makes this cast throw
            // ClassCastException.
            Subreddit subreddit = ((SubredditThing) thing).data;

            // don't add nsfw subreddits if the user has opted to not show them
            if (!showNsfwContent && subreddit.over18) { continue; }

            subreddits.add(subreddit);
        }

        // Sorts by Subreddit's natural ordering from its Comparable implementation, so the order
        // does not depend on the input order.
        Collections.sort(subreddits);
    }
}
