/*
 * Carries only the id of the item to save.
 */
package com.fennonor.reddit.events;

public class SaveEvent {
    public final String id;

    public SaveEvent(String id) {
        this.id = id;
    }
}
