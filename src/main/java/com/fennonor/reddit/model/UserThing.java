/*
 * Wraps a User in a data field, picked when a thing's kind is t2.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class UserThing extends Thing implements Serializable {

    @JsonProperty("data")
    public User data;

    public String username;

    public UserThing() {
    }
}
