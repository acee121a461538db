/*
 * Holds one comment as Jackson reads it from a JSON object, with its replies kept as a polymorphic
 * Thing. The only logic is getByline. It fills the comment_byline string resource with the author,
 * the net points and a relative age. It then colours the text after the author name.
 */
package com.fennonor.reddit.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fennonor.reddit.R;
import com.fennonor.reddit.utils.AndroidUtils;
import com.fennonor.reddit.utils.TimeUtils;
import com.squareup.phrase.Phrase;

import java.io.Serializable;
import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class NestedComment extends Votable implements Serializable {

    @JsonProperty("id")
    public String id;

    @JsonProperty("name")
    public String name;

    /**
     * Declared as Thing, so Jackson picks the subclass from the nested object's kind.
     */
    @JsonProperty("replies")
    public Thing replies;

    @JsonProperty("author")
    public String author;

    @JsonProperty("created_utc")
    public long createdUtc;

    @JsonProperty("created")
    public long created;

    @JsonProperty("body")
    public String body;

    @JsonProperty("body_html")
    public String bodyHtml;

    @JsonProperty("subreddit")
    public String subreddit;

    @JsonProperty("subreddit_id")
    public String subredditId;

    @JsonProperty("link_author")
    public String linkAuthor;

    @JsonProperty("link_id")
    public String linkId;

    @JsonProperty("gilded")
    public int gilded;

    @JsonProperty("parent_id")
    public String parentId;

    @JsonProperty("score_hidden")
    public boolean scoreHidden;

    @JsonProperty("link_title")
    public String linkTitle;

    @JsonProperty("ups")
    public int ups;

    @JsonProperty("downs")
    public int downs;

    @JsonProperty("author_flair_css_class")
    public String authorFlairCssClass;

    @JsonProperty("approved_by")
    public String approvedBy;

    @JsonProperty("distinguished")
    public String distinguished;

    @JsonProperty("author_flair_text")
    public String authorFlairText;

    @JsonProperty("saved")
    public boolean saved;

    @JsonProperty("banned_by")
    public String bannedBy;

    /**
     * author must be non-null, because its length sets where the colour span starts. The span
     * lines up only if the resource text begins with the author name.
     */
    public SpannableStringBuilder getByline(Context context) {
        PrettyTime prettyTime = TimeUtils.getPrettyTime();

        // Points are ups minus downs, so 12 ups and 3 downs show as 9. createdUtc is multiplied by
        // 1000 because Date takes milliseconds, so a value in seconds becomes the matching
        // instant.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                Phrase.from(context, R.string.comment_byline)
                        .put("author", this.author)
                        .put("points", this.ups - this.downs)
                        .put("time", prettyTime.format(new Date(this.createdUtc * 1000)))
                        .format()
        );
        // Everything after the author name is drawn in the secondary text colour
        spannableStringBuilder.setSpan(new ForegroundColorSpan(
                        AndroidUtils.getColorFromAttribute(context, R.attr.text_secondary)),
                this.author.length(),
                spannableStringBuilder.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Text appended later at the end of the returned builder also takes the secondary colour,
        // because the span is inclusive at its end but not at its start.
        return spannableStringBuilder;
    }
}
