/*
 * Preview block of a post: a list of PreviewImages, read by Link.getImageUrlUncompressed.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class LinkPreview {
    @JsonProperty("images")
    public ArrayList<PreviewImages> images;
}
