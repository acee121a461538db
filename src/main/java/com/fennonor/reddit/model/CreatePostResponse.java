/*
 * Outer wrapper that maps the reply's "json" key to CreatePostData.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CreatePostResponse {
    @JsonProperty("json")
    public CreatePostData data;
}
