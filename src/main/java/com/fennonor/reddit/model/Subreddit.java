/*
 * Holds one subreddit's fields as read by Jackson, and orders and compares subreddits by display
 * name. compareTo, equals and hashCode all go through displayName in lower case. Because of this,
 * a sorted list, a HashSet or a HashMap all treat differently cased names as the same subreddit.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Subreddit implements Serializable, Comparable<Subreddit> {

    @JsonProperty("title")
    public String title;

    @JsonProperty("display_name")
    public String displayName;

    @JsonProperty("url")
    public String url;

    @JsonProperty("public_description")
    public String publicDescription;

    @JsonProperty("description")
    public String description;

    @JsonProperty("subreddit_type")
    public String subredditType;

    @JsonProperty("subscribers")
    public long subscribers;

    @JsonProperty("user_is_contributor")
    public boolean userIsContributor;

    @JsonProperty("submit_text_label")
    public String submitTextLabel;

    @JsonProperty("name")
    public String name;

    @JsonProperty("header_title")
    public String headerTitle;

    @JsonProperty("description_html")
    public String descriptionHtml;

    @JsonProperty("public_traffic")
    public boolean publicTraffic;

    /**
     * Boxed Boolean, so a null or absent value stays null instead of becoming false.
     */
    @JsonProperty("user_is_subscriber")
    public Boolean userIsSubscriber;

    @JsonProperty("comment_score_hide_mins")
    public int commentScoreHideMins;

    @JsonProperty("submit_link_label")
    public String submitLinkLabel;

    @JsonProperty("over18")
    public boolean over18;

    @JsonProperty("header_img")
    public String headerImage;

    @JsonProperty("accounts_active")
    public int accountActive;

    @JsonProperty("submission_type")
    public String submissionType;

    @JsonProperty("user_is_banned")
    public boolean userIsBanned;

    @JsonProperty("user_is_moderator")
    public boolean userIsModerator;

    /**
     * Ordering, equality and the hash all use displayName in lower case, so "Pics" and "pics" sort
     * together and count as equal. displayName must be non-null on both sides or these methods
     * throw.
     */
    @Override
    public int compareTo(Subreddit subreddit) {
        return this.displayName.toLowerCase().compareTo(subreddit.displayName.toLowerCase());
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument or any other type gives false, since instanceof is false for both.
        if(!(obj instanceof Subreddit)) {
            return false;
        } else {
            Subreddit subreddit = (Subreddit) obj;
            return this.displayName.toLowerCase().equals(subreddit.displayName.toLowerCase());
        }
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the same lower-cased name, so "Pics" and "pics" fall into one
        // hash bucket and a set keeps only one of them.
        return this.displayName.toLowerCase().hashCode();
    }
}
