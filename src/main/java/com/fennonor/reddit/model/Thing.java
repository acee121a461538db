/*
 * Serves as the common base for every polymorphic item that Jackson reads. Jackson reads the kind
 * value and builds the matching subclass from the list below, and each subclass keeps its payload
 * in a typed data field. Kinds not listed fall back to VoidThing. Code holding a Thing must check
 * or cast to the subclass it expects.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * A Thing represents any individual item on Reddit, such as a comment, subreddit, or post.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXTERNAL_PROPERTY, property
        = "kind", defaultImpl = VoidThing.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = LinkThing.class, name = "t3"),
        @JsonSubTypes.Type(value = ListingThing.class, name = "Listing"),
        @JsonSubTypes.Type(value = CommentThing.class, name = "t1"),
        @JsonSubTypes.Type(value = MoreThing.class, name = "more"),
        @JsonSubTypes.Type(value = SubredditThing.class, name = "t5"),
        @JsonSubTypes.Type(value = UserThing.class, name = "t2")
})
public class Thing implements Serializable {

    // Holds the kind string as read from JSON.
    @JsonProperty("kind")
    public String kind;
}
