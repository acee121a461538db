package com.fennonor.reddit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Base class for Items that can be voted on
 */
public abstract class Votable implements Parcelable {

    /**
     * Boxed so it can hold null as well as true or false.
     */
    @JsonProperty("likes")
    public Boolean likes;

    @JsonProperty("ups")
    public int ups;

    @JsonProperty("downs")
    public int downs;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.ups);
        parcel.writeInt(this.downs);
        // Written as a value, so null (no vote) stays apart from false.
        parcel.writeValue(this.likes);
    }

    protected Votable(Parcel parcel) {
        this.ups = parcel.readInt();
        this.downs = parcel.readInt();
        this.likes = (Boolean) parcel.readValue(null);
    }

    protected Votable() {
    }
}
