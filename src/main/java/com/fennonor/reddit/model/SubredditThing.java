/*
 * Wraps a Subreddit in a data field, picked when a thing's kind is t5.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SubredditThing extends Thing implements Serializable {

    @JsonProperty("data")
    public Subreddit data;

    public SubredditThing() {
    }
}
