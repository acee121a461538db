package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Placeholder for comments not yet loaded: the data of a MoreThing. children holds their ids.
 * Equality is identity, so the list can find the placeholder its loaded comments replace.
 */
public class More extends CommentItem implements Serializable {

    @JsonProperty("children")
    public List<String> children;
}
