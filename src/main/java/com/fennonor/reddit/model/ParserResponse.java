/*
 * Holds a parsed article response, with fields filled by Gson from the JSON keys named in
 * SerializedName. It can also cross Android process or component boundaries as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and the private Parcel constructor, reached
 * through CREATOR, reads them back in that same order. Adding, removing or reordering a field
 * means changing both methods in step, or every later value is read into the wrong field.
 */
package com.fennonor.reddit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ParserResponse implements Parcelable {

    @SerializedName("content")
    public String content;

    @SerializedName("domain")
    public String domain;

    @SerializedName("author")
    public String author;

    @SerializedName("url")
    public String url;

    @SerializedName("short_url")
    public String shortUrl;

    @SerializedName("title")
    public String title;

    @SerializedName("excert")
    public String excert;

    @SerializedName("direction")
    public String direction;

    @SerializedName("word_count")
    public int wordCount;

    @SerializedName("total_pages")
    public int totalPages;

    @SerializedName("date_published")
    public String datePublished;

    @SerializedName("dek")
    public String dek;

    @SerializedName("lead_image_url")
    public String leadImageUrl;

    @SerializedName("next_page_id")
    public String nextPageId;

    @SerializedName("rendered_pages")
    public int renderedPages;

    @SerializedName("messages")
    public String messages;

    @SerializedName("error")
    public boolean error;

    @Override
    public int describeContents() {
        // Zero tells Android that the parcel carries no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Seventeen values are written here, and the Parcel constructor must read them in exactly
        // this sequence, ints and strings included.
        parcel.writeString(this.content);
        parcel.writeString(this.domain);
        parcel.writeString(this.author);
        parcel.writeString(this.url);
        parcel.writeString(this.shortUrl);
        parcel.writeString(this.title);
        parcel.writeString(this.excert);
        parcel.writeString(this.direction);
        parcel.writeInt(this.wordCount);
        parcel.writeInt(this.totalPages);
        parcel.writeString(this.datePublished);
        parcel.writeString(this.dek);
        parcel.writeString(this.leadImageUrl);
        parcel.writeString(this.nextPageId);
        parcel.writeInt(this.renderedPages);
        parcel.writeString(this.messages);
        // Parcel has no plain boolean write here, so the flag is stored as byte 1 or 0.
        parcel.writeByte((byte) (this.error ? 1 : 0));
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel, and to allocate typed arrays
     * through newArray.
     */
    public static final Parcelable.Creator<ParserResponse> CREATOR = new Creator<ParserResponse>() {

        @Override
        public ParserResponse createFromParcel(Parcel parcel) {
            return new ParserResponse(parcel);
        }

        @Override
        public ParserResponse[] newArray(int i) {
            return new ParserResponse[i];
        }
    };

    /**
     * Reads each value in the order writeToParcel wrote it; any nonzero final byte becomes a true
     * error flag.
     */
    private ParserResponse(Parcel parcel) {
        this.content = parcel.readString();
        this.domain = parcel.readString();
        this.author = parcel.readString();
        this.url = parcel.readString();
        this.shortUrl = parcel.readString();
        this.title = parcel.readString();
        this.excert = parcel.readString();
        this.direction = parcel.readString();
        this.wordCount = parcel.readInt();
        this.totalPages = parcel.readInt();
        this.datePublished = parcel.readString();
        this.dek = parcel.readString();
        this.leadImageUrl = parcel.readString();
        this.nextPageId = parcel.readString();
        this.renderedPages = parcel.readInt();
        this.messages = parcel.readString();
        this.error = parcel.readByte() != 0;
    }
}
