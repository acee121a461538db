/*
 * Wraps a More object in a data field, picked when a thing's kind is more.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MoreThing extends Thing implements Serializable {

    @JsonProperty("data")
    public More data;
}
