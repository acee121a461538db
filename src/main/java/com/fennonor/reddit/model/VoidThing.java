package com.fennonor.reddit.model;

import java.io.Serializable;

/**
 * Fallback for things whose kind has no mapped subtype.
 */
public class VoidThing extends Thing implements Serializable {

    public VoidThing() {
    }

    /**
     * Lets a bare string stand in for a Thing; the value is ignored.
     */
    public VoidThing(String s) {
    }
}
