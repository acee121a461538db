/*
 * Adds the mail flags and the inbox count to the User fields read from the same JSON object.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MyUser extends User {

    @JsonProperty("has_mail")
    public boolean hasMail;

    @JsonProperty("has_mod_mail")
    public boolean hasModMail;

    @JsonProperty("inbox_count")
    public int inboxCount;
}
