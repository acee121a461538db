/*
 * Carries only the id of the item to unsave.
 */
package com.fennonor.reddit.events;

public class UnsaveEvent {
    public final String id;

    public UnsaveEvent(String id) {
        this.id = id;
    }
}
