/*
 * Groups one preview's source image, a list of further resolutions of it, and an id.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class PreviewImages {

    @JsonProperty("source")
    public PreviewImage source;

    @JsonProperty("resolutions")
    public ArrayList<PreviewImage> resolutions;

    @JsonProperty("id")
    public String id;
}
