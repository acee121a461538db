/*
 * Inner payload of an add-comment reply: nested error string lists and the resulting data.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class AddCommentDataResponse {
    @JsonProperty("errors")
    public ArrayList<ArrayList<String>> errors;

    @JsonProperty("data")
    public Things data;
}
