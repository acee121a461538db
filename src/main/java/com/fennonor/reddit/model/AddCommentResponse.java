/*
 * Outer wrapper that maps the reply's "json" key onto AddCommentDataResponse.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AddCommentResponse {
    @JsonProperty("json")
    public AddCommentDataResponse dataResponse;
}
