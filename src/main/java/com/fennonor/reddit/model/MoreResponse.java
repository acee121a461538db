/*
 * Maps the top-level json object of a response onto a DataResponse.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MoreResponse {

    @JsonProperty("json")
    public DataResponse dataResponse;
}
