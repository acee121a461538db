/*
 * Turns a parsed nested comment into a flat list row that records its thread depth, its reply
 * count and the post's author. The constructor copies the nested comment's fields. getByline
 * formats the author, net points and relative age through the comment_byline string and tints
 * everything after the author.
 */
package com.fennonor.reddit.model;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.fennonor.reddit.R;
import com.fennonor.reddit.utils.AndroidUtils;
import com.fennonor.reddit.utils.TimeUtils;
import com.squareup.phrase.Phrase;

import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class Comment extends CommentItem {
    public String approvedBy;
    public String author;
    public String authorFlairCssClass;
    public String authorFlairText;
    public String bannedBy;
    public String body;
    public String bodyHtml;
    public int gilded;
    public String linkId;
    public String linkTitle;
    public String name;
    public String id;
    public String parentId;
    public boolean saved;
    public boolean scoreHidden;
    public String subreddit;
    public String subredditId;
    public String distinguished;
    public long created;
    public long createdUtc;

    /**
     * Count of direct children in the replies listing, or 0 when that listing cannot be read.
     */
    public int numReplies;

    public String linkAuthor;

    public Comment(NestedComment c, String linkAuthor, int depth) {
        approvedBy = c.approvedBy;
        author = c.author;
        authorFlairCssClass = c.authorFlairCssClass;
        authorFlairText = c.authorFlairText;
        bannedBy = c.bannedBy;
        body = c.body;
        bodyHtml = c.bodyHtml;
        gilded = c.gilded;
        linkId = c.linkId;
        linkTitle = c.linkTitle;
        name = c.name;
        id = c.id;
        parentId = c.parentId;
        saved = c.saved;
        scoreHidden = c.scoreHidden;
        subreddit = c.subreddit;
        subredditId = c.subredditId;
        distinguished = c.distinguished;
        ups = c.ups;
        downs = c.downs;
        created = c.created;
        createdUtc = c.createdUtc;

        // The cast and the field chain throw when replies is null, is not a ListingThing, or has
        // no data or children; any such exception leaves the count at 0.
        try {
            numReplies = ((ListingThing) c.replies).data.children.size();
        } catch (Exception e) {
            numReplies = 0;
        }

        this.linkAuthor = linkAuthor;

        this.depth = depth;
    }

    public SpannableStringBuilder getByline(Context context) {
        PrettyTime prettyTime = TimeUtils.getPrettyTime();

        // Points are ups minus downs, so 12 and 3 show 9; createdUtc is in seconds and is
        // multiplied by 1000 for Date.
        SpannableStringBuilder str = new SpannableStringBuilder(Phrase.from(context, R.string.comment_byline)
                .put("author", author)
                .put("points", ups - downs)
                .put("time", prettyTime.format(new Date(createdUtc * 1000)))
                .format());
        // The span starts at author.length(), so it covers exactly what follows the author only
        // when the comment_byline template puts the author first.
        str.setSpan(new ForegroundColorSpan(AndroidUtils.getColorFromAttribute(context, R.attr.text_secondary)), author.length(), str.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return str;
    }
}
