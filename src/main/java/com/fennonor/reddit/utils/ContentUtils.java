/*
 * Removes NSFW links from a listing in place unless the "show_nsfw_content" preference (default
 * false) is on; a null list is ignored.
 */
package com.fennonor.reddit.utils;

import com.fennonor.reddit.model.LinkThing;
import com.fennonor.reddit.model.Thing;

import java.util.ArrayList;
import java.util.List;

public class ContentUtils {

    public static void purgeNsfwContent(List<Thing> items) {

        if (items !=  null) {
            boolean showNsfwContent = PrefsUtils.getBoolean("show_nsfw_content", false);
            if (!showNsfwContent) {
                List<Thing> toRemove = new ArrayList<>();
                for (Thing thing : items) {
                    if (thing instanceof LinkThing && ((LinkThing) thing).data.over18) {
                        toRemove.add(thing);
                    }
                }
                // Matches are collected first and removed after the loop, because removing inside
                // the for-each would throw ConcurrentModificationException.
                items.removeAll(toRemove);
            }
        }
    }
}
