/*
 * JSON body of a post-creation reply: error string lists and the rate limit value.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class CreatePostData {
    @JsonProperty("errors")
    public ArrayList<ArrayList<String>> errors;

    @JsonProperty("ratelimit")
    public double rateLimit;
}
