/*
 * Parsed item carrying the WebM and MP4 video URLs of one clip.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GfyItem {
    @JsonProperty("webmUrl")
    public String webmUrl;

    @JsonProperty("mp4Url")
    public String mp4Url;
}
