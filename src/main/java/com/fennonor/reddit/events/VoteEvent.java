/*
 * Carries a vote direction as an int and the id of the item voted on.
 */
package com.fennonor.reddit.events;

public class VoteEvent {
    public final int direction;
    public final String id;

    public VoteEvent(int direction, String id) {
        this.direction = direction;
        this.id = id;
    }
}
