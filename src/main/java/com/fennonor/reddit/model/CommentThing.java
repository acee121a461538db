/*
 * Thing whose JSON "data" object is parsed as one NestedComment; it is also Serializable.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CommentThing extends Thing implements Serializable {
    @JsonProperty("data")
    public NestedComment data;
}
