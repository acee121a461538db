/*
 * Pairs the sign-in data with errors, which nests string lists two deep.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class SignInDataResponse {

    @JsonProperty("data")
    public SignInData data;

    @JsonProperty("errors")
    public ArrayList<ArrayList<String>> errors;
}
