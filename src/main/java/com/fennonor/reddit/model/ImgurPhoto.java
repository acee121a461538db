/*
 * Holds one image entry from an album response, including its dimensions, view counts and video
 * variants, and derives an alternate link by marking the file name.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ImgurPhoto {
    @JsonProperty("title")
    public String title;

    @JsonProperty("description")
    public String description;

    @JsonProperty("link")
    public String link;

    @JsonProperty("datetime")
    public long datetime;

    @JsonProperty("type")
    public String type;

    @JsonProperty("animated")
    public boolean animated;

    @JsonProperty("width")
    public int width;

    @JsonProperty("height")
    public int height;

    @JsonProperty("size")
    public int size;

    @JsonProperty("views")
    public int views;

    @JsonProperty("bandwidth")
    public long bandwidth;

    @JsonProperty("id")
    public String id;

    @JsonProperty("gifv")
    public String gifv;

    @JsonProperty("mp4")
    public String mp4;

    @JsonProperty("webm")
    public String webm;

    @JsonProperty("looping")
    public boolean looping;

    @JsonProperty("nsfw")
    public Boolean nsfw;

    /**
     * Inserts l before .gif, or before .jpg when no .gif is found: abc12.jpg becomes abc12l.jpg,
     * and a name already ending in l is kept. A null or empty link gives an empty string, and pos
     * > 0 keeps substring(pos-1, pos) in range.
     */
    public String getLink(int width) {
        String url = link;
        if (url == null || url.equals(""))
            url = "";
        else {
            int pos = url.lastIndexOf(".gif");
            if (pos < 0)
                pos = url.lastIndexOf(".jpg");
            if (pos > 0 && !url.substring(pos-1, pos).equals("l"))
                url = url.substring(0, pos) + "l" + url.substring(pos, url.length());
        }
        return url;
    }
}
