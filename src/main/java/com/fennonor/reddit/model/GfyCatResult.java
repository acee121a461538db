/*
 * Holds the gfyItem object parsed from a JSON response.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GfyCatResult {
    @JsonProperty("gfyItem")
    public GfyItem gfyItem;
}
