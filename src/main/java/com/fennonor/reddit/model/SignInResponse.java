/*
 * Maps the top-level json object of a sign-in reply onto its data and errors.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SignInResponse {

    @JsonProperty("json")
    public SignInDataResponse dataResponse;
}
