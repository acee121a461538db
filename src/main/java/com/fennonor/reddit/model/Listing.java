/*
 * Holds one page of listed things: the before and after paging cursors, a modhash, and the
 * children as polymorphic Things.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class Listing implements Serializable {

    @JsonProperty("modhash")
    public String modhash;

    @JsonProperty("before")
    public String before;

    @JsonProperty("after")
    public String after;

    @JsonProperty("children")
    public List<Thing> children;

    /**
     * Transient, so Java serialization drops it; it has no JSON annotation.
     */
    public transient String subreddit;

    public Listing() {
    }
}
