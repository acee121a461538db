/*
 * Response holder whose "data" key is parsed into a Things object.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DataResponse {
    @JsonProperty("data")
    public Things data;
}
