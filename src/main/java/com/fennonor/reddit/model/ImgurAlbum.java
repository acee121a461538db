/*
 * Album response whose "data" array is parsed into a list of ImgurPhoto.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class ImgurAlbum {
    @JsonProperty("data")
    public ArrayList<ImgurPhoto> data;
}
