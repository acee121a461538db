/*
 * Wraps a Listing in a data field, picked when a thing's kind is Listing.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ListingThing extends Thing implements Serializable {

    @JsonProperty("data")
    public Listing data;

    public ListingThing() {
    }
}
