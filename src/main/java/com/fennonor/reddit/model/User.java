/*
 * Holds a user account's public fields as Jackson reads them from JSON: the name, the id, creation
 * times, link and comment karma, and several boolean flags. MyUser extends it with mail fields,
 * and UserThing wraps it as data when a thing's kind is t2.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class User {

    @JsonProperty("is_mod")
    public boolean isMod;

    @JsonProperty("name")
    public String name;

    @JsonProperty("created")
    public long created;

    @JsonProperty("link_karma")
    public int linkKarma;

    @JsonProperty("is_gold")
    public boolean isGold;

    @JsonProperty("comment_karma")
    public int commentKarma;

    @JsonProperty("is_friend")
    public boolean isFriend;

    @JsonProperty("created_utc")
    public long createdUtc;

    @JsonProperty("hide_from_robots")
    public boolean hideFromRobots;

    @JsonProperty("id")
    public String id;

    @JsonProperty("has_verified_email")
    public boolean hasVerifiedEmail;
}
