package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One size of a post's preview image.
 */
public class PreviewImage {

    @JsonProperty("url")
    public String url;
}
