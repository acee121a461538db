/*
 * Maps the names array of a response onto a list of subreddit name strings.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class SubredditNamesResult {

    @JsonProperty("names")
    public ArrayList<String> subredditNames;
}
