/*
 * Wraps the things array of a response as a list of polymorphic Things.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class Things implements Serializable {

    @JsonProperty("things")
    public List<Thing> things;

    public Things() {
    }
}
