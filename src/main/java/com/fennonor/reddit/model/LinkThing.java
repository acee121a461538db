/*
 * Wraps one link's fields in a data field, picked when a thing's kind is t3.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LinkThing extends Thing implements Serializable {

    @JsonProperty("data")
    public Link data;

    public LinkThing() {
    }
}
