/*
 * Models one post parsed from JSON, passes it between Android components as a Parcelable, and
 * derives display data from its URL and fields. Image lookup runs through getImageUrlUncompressed,
 * which tries direct file extensions, then YouTube, then several host patterns, and finally the
 * preview and thumbnail; getImageUrl(int) further rewrites imgur results. The image and album
 * methods return early when the post is over 18 and the show_nsfw_thumbnails preference is off.
 * The crosspost helpers read url as a reddit path, and getSubtitle builds a one-line styled
 * summary.
 */
package com.fennonor.reddit.model;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fennonor.reddit.App;
import com.fennonor.reddit.R;
import com.fennonor.reddit.utils.PrefsUtils;
import com.fennonor.reddit.utils.TimeUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * Votable supplies the vote fields; Serializable and Parcelable are separate ways to pass a post,
 * and the parcel path carries only what writeToParcel writes.
 */
public class Link extends Votable implements Parcelable, Serializable {
    @JsonProperty("id")
    public String id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("author")
    public String author;

    @JsonProperty("author_flair_css_class")
    public String authorFlairCssClass;

    @JsonProperty("author_flair_text")
    public String authorFlairText;

    @JsonProperty("clicked")
    public boolean clicked;

    @JsonProperty("domain")
    public String domain;

    @JsonProperty("hidden")
    public boolean hidden;

    @JsonProperty("is_self")
    public boolean isSelf;

    @JsonProperty("link_flair_css_class")
    public String linkFlairCssClass;

    @JsonProperty("link_flair_text")
    public String linkFlairText;

    @JsonProperty("num_comments")
    public int numComments;

    @JsonProperty("over_18")
    public boolean over18;

    @JsonProperty("permalink")
    public String permalink;

    @JsonProperty("saved")
    public boolean saved;

    @JsonProperty("score")
    public int score;

    @JsonProperty("selftext")
    public String selftext;

    @JsonProperty("selftext_html")
    public String selftextHtml;

    @JsonProperty("subreddit")
    public String subreddit;

    @JsonProperty("subreddit_id")
    public String subredditId;

    @JsonProperty("thumbnail")
    public String thumbnail;

    @JsonProperty("title")
    public String title;

    @JsonProperty("url")
    public String url;

    @JsonProperty("distinguished")
    public String distinguished;

    @JsonProperty("stickied")
    public boolean stickied;

    @JsonProperty("created")
    public long created;

    @JsonProperty("created_utc")
    public long createdUtc;

    @JsonProperty("preview")
    public LinkPreview preview;

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Link(Parcel) constructor reads back one by one, with
     * each boolean sent as a byte of 1 or 0. preview, imgurAlbum and anything from Votable are not
     * written here, so they come back unset.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(authorFlairCssClass);
        dest.writeString(authorFlairText);
        dest.writeByte((byte) (clicked ? 1 : 0));
        dest.writeString(domain);
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeByte((byte) (isSelf ? 1 : 0));
        dest.writeString(linkFlairCssClass);
        dest.writeString(linkFlairText);
        dest.writeInt(numComments);
        dest.writeByte((byte) (over18 ? 1 : 0));
        dest.writeString(permalink);
        dest.writeByte((byte) (saved ? 1 : 0));
        dest.writeInt(score);
        dest.writeString(selftext);
        dest.writeString(selftextHtml);
        dest.writeString(subreddit);
        dest.writeString(subredditId);
        dest.writeString(thumbnail);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(distinguished);
        dest.writeByte((byte) (stickied ? 1 : 0));
        dest.writeLong(created);
        dest.writeLong(createdUtc);
    }

    /**
     * Factory that Android uses to rebuild a Link from a parcel or to allocate an array of them;
     * it delegates to the private parcel constructor.
     */
    public static final Parcelable.Creator<Link> CREATOR = new Parcelable.Creator<Link>() {
        @Override
        public Link createFromParcel(Parcel source) {
            return new Link(source);
        }

        @Override
        public Link[] newArray(int size) {
            return new Link[size];
        }
    };

    /**
     * Must read exactly the same sequence and types that writeToParcel writes: moving or dropping
     * one read shifts every later field onto the wrong value.
     */
    private Link(Parcel in) {
        id = in.readString();
        name = in.readString();
        author = in.readString();
        authorFlairCssClass = in.readString();
        authorFlairText = in.readString();
        // Any nonzero byte reads as true, which matches the 1/0 encoding on write.
        clicked = in.readByte() != 0;
        domain = in.readString();
        hidden = in.readByte() != 0;
        isSelf = in.readByte() != 0;
        linkFlairCssClass = in.readString();
        linkFlairText = in.readString();
        numComments = in.readInt();
        over18 = in.readByte() != 0;
        permalink = in.readString();
        saved = in.readByte() != 0;
        score = in.readInt();
        selftext = in.readString();
        selftextHtml = in.readString();
        subreddit = in.readString();
        subredditId = in.readString();
        thumbnail = in.readString();
        title = in.readString();
        url = in.readString();
        distinguished = in.readString();
        stickied = in.readByte() != 0;
        created = in.readLong();
        createdUtc = in.readLong();
    }

    private Link crosspostId;
    private boolean crossPost;

    /**
     * No JSON name is declared for this field, and it is not written to the parcel.
     */
    public ImgurAlbum imgurAlbum;

    /**
     * No-argument constructor for building the object field by field, as JSON binding does.
     */
    public Link() {
    }

    /**
     * && binds tighter than ||, so this is true for an imgur URL ending in .gifv or .gif, or for
     * any URL containing gfycat.com whatever its ending. url must be non-null.
     */
    public boolean isImageGifv() {
        return url.contains("imgur.com") && (url.endsWith(".gifv") || url.endsWith(".gif")) || url.contains("gfycat.com");
    }

    /**
     * Returns null, not an empty string, when the post is over 18 and NSFW thumbnails are off.
     * YouTube posts get a thumbnail URL built from the video id; other posts start from
     * getImageUrlUncompressed, and only imgur results are rewritten further.
     */
    public String getImageUrl(int width) {
        if (!PrefsUtils.getBoolean("show_nsfw_thumbnails", false) && over18)
            return null;
        
        if (isYoutubeLink()) {
            return String.format("http://img.youtube.com/vi/%s/0.jpg", getYoutubeVideoId());
        } else {
            String url = getImageUrlUncompressed();
            if (url == null || url.equals(""))
                url = "";
            else if (url.contains("imgur.com")) {
                // ".gifv" becomes ".gif". An imgur id has 5 or 7 characters, so only a 6 or 8
                // character name ends in a size letter, which is then rewritten to "h": for
                // example "abcdem.jpg" becomes "abcdeh.jpg", while the id "abcdefm" is kept.
                url = url.replace(".gifv", ".gif");
                // With no dot in the last segment, indexOf gives -1 and -1 % 2 is -1, so nothing
                // is rewritten. The replace calls act on every match anywhere in the URL, not only
                // in the file name.
                if (url.substring(url.lastIndexOf('/') + 1).indexOf('.') % 2 == 0)
                    url = url.replace("s.gif", "h.gif")
                        .replace("b.gif", "h.gif")
                        .replace("t.gif", "h.gif")
                        .replace("m.gif", "h.gif")
                        .replace("l.gif", "h.gif")
                        .replace("s.jpg", "h.jpg")
                        .replace("b.jpg", "h.jpg")
                        .replace("t.jpg", "h.jpg")
                        .replace("m.jpg", "h.jpg")
                        .replace("l.jpg", "h.jpg");
                // Adds "h" where no size letter was present, so "abcdefm.jpg" becomes
                // "abcdefmh.jpg". pos > 0 keeps the substring in bounds.
                int pos = url.lastIndexOf(".gif");
                if (pos < 0)
                    pos = url.lastIndexOf(".jpg");
                if (pos > 0 && !url.substring(pos - 1, pos).equals("h"))
                    url = url.substring(0, pos) + "h" + url.substring(pos, url.length());
            }
            // Non-imgur URLs are returned exactly as getImageUrlUncompressed gave them, and a null
            // or empty one becomes an empty string.
            return url;
        }
    
    }

    /**
     * Same as getImageUrlUncompressed: there is no imgur size rewrite, and the NSFW case yields an
     * empty string rather than null.
     */
    public String getImageUrl() {
        return getImageUrlUncompressed();
    }

    /**
     * The checks run in a fixed order and the first hit wins: direct image extension, YouTube,
     * extension before a query string, then imgur, the two qkme forms and livememe, then the
     * preview image, and finally thumbnail. Both the over-18 gate and a null url give an empty
     * string.
     */
    public String getImageUrlUncompressed() {
        if (!PrefsUtils.getBoolean("show_nsfw_thumbnails", false) && over18) return "";

        if (this.url != null) {
            // Only the lower-cased copy is matched, so PIC.JPG counts as an image, but the
            // original url is what is returned.
            String thisUrl = this.url.toLowerCase();
            // .gifv is listed on its own because a name ending in .gifv does not end with .gif.
            for (String ext : new String[]{".jpg", ".jpeg", ".png", ".gif", ".gifv"}) {
                if (thisUrl.endsWith(ext)) {
                    return this.url;
                }
            }

            if (isYoutubeLink()) {
                return String.format("http://img.youtube.com/vi/%s/0.jpg", getYoutubeVideoId());
            }

            // Drops everything from the first ? before testing the extension. For example,
            // photo.png?width=640 matches .png, and the full URL, query included, is returned.
            if (this.url.contains("?")) {
                String questionUrl = thisUrl.split("\\?")[0];
                for (String ext : new String[]{".jpg", ".jpeg", ".png", ".gif", ".gifv"}) {
                    if (questionUrl.endsWith(ext)) {
                        return this.url;
                    }
                }
            }

            // The capture stops at the first non-word character, so a path abc12 after the imgur
            // host yields a rebuilt .jpg direct link. An album path captures gallery (excluded by
            // name) or a (length 1), so neither is rebuilt and the search moves on.
            Matcher m = imgurPattern.matcher(this.url);
            if (m.find()) {
                String imgId = m.group(1);

                if (imgId.length() > 2 && !imgId.equals("gallery")) { //not the album view
                    return String.format("http://i.imgur.com/%s.jpg", imgId);
                }
            }

            // Same rule for the qkme short form: ids of two characters or fewer are skipped.
            m = qkmePattern1.matcher(this.url);
            if (m.find()) {
                String imgId = m.group(1);

                if (imgId.length() > 2) { //not the album view
                    return String.format("http://i.qkme.me/%s.jpg", imgId);
                }
            }

            // Second form of the same meme host, with the id taken from the segment after meme.
            m = qkmePattern2.matcher(this.url);
            if (m.find()) {
                String imgId = m.group(1);

                if (imgId.length() > 2) { //not the album view
                    return String.format("http://i.qkme.me/%s.jpg", imgId);
                }
            }

            // A livememe id is turned into a .jpg on that same host.
            m = lvmePattern.matcher(this.url);
            if (m.find()) {
                String imgId = m.group(1);

                if (imgId.length() > 2) { //not the album view
                    return String.format("http://www.livememe.com/%s.jpg", imgId);
                }
            }

            // Each level is null-checked, so a preview with no images or no source URL falls
            // through to the thumbnail.
            if (preview != null && preview.images != null
                    && preview.images.size() > 0
                    && preview.images.get(0).source != null
                    && preview.images.get(0).source.url != null) {
                return preview.images.get(0).source.url;
            }
            // Last resort, returned as parsed, which may be null.
            return thumbnail;
        }

        return "";
    }

    /**
     * Prefers the v query parameter and falls back to the last path segment, so watch?v=abc12 and
     * a short path /abc12 both give abc12. Returns null when neither is present.
     */
    public String getYoutubeVideoId() {
        Uri uri = Uri.parse(url);
        String videoId = uri.getQueryParameter("v");
        if (videoId == null)
            videoId = uri.getLastPathSegment();
        return videoId;
    }

    /**
     * A substring test on domain, so subdomains such as a mobile host also count; a null domain
     * gives false.
     */
    public boolean isYoutubeLink() {
        return domain != null && (domain.contains("youtube.com") || domain.contains("youtu.be"));
    }

    /**
     * The stored permalink is appended straight after the host, so it is expected to begin with a
     * slash.
     */
    public String getPermaLink() {
        return "http://www.reddit.com" + permalink;
    }

    /**
     * Each pattern captures the first run of word characters after its host and path prefix; \w
     * excludes /, . and ?, so the id ends there.
     */
    public static final Pattern imgurPattern = Pattern.compile(".*imgur\\.com/(\\w+).*");
    public static final Pattern qkmePattern1 = Pattern.compile(".*qkme\\.me/(\\w+).*");
    public static final Pattern qkmePattern2 = Pattern.compile(".*quickmeme\\.com/meme/(\\w+).*");
    public static final Pattern lvmePattern = Pattern.compile(".*livememe\\.com/(\\w+).*");
    /**
     * Requires a non-letter just before gfycat.com, so a dot or a slash there matches, but a
     * letter directly in front of gfycat does not.
     */
    public static final Pattern gfycatPattern = Pattern.compile(".*[^A-Za-z]gfycat\\.com/(\\w+).*");

    /**
     * Matches an imgur gallery or a path and returns the id that follows, so a path a/xyz12 gives
     * xyz12. Returns null when there is no match, when url is null, or under the same over-18 gate
     * as the image methods.
     */
    public String getImgurAlbumId() {
        String albumId = null;

        if (!PrefsUtils.getBoolean("show_nsfw_thumbnails", false) && over18) return null;
        if (url == null) return null;

        // Unlike the static patterns, this one is compiled on every call.
        String imgurRegex = ".*imgur\\.com\\/(gallery|a)\\/(\\w+).*";
        Pattern pattern = Pattern.compile(imgurRegex);
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            albumId = matcher.group(2);
        }

        return albumId;
    }

    /**
     * Builds text such as NSFW 42 points 3 hours ago in pics by someone, with via and the domain
     * inserted when domain is set. Both branches produce the same characters, and the first, taken
     * when App.year is above 2011, also applies bold spans.
     */
    public SpannableStringBuilder getSubtitle(Context context) {
        PrettyTime prettyTime = TimeUtils.getPrettyTime();

        SpannableStringBuilder str = new SpannableStringBuilder();
        if (App.year > 0 && App.year > 2011) {
            if (over18) {
                str.append("NSFW ");
                // NSFW gets both bold and red over its first five characters, which start at index
                // 0 because str is still empty before this append.
                str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), 0);
                str.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), 0, str.length(), 0);
            }

            // A createdUtc of 0 or less leaves out both score and age; the value is in seconds,
            // hence the *1000 for Date.
            if (createdUtc > 0) {
                str.append(String.valueOf(score));
                // Each bold span is placed using lengths taken after appending: for a score of 42,
                // the span covers the last two characters.
                str.setSpan(new StyleSpan(Typeface.BOLD), str.length() - String.valueOf(score).length(), str.length(), 0);
                str.append(" points ");
                str.append(prettyTime.format(new Date(createdUtc * 1000)));
                str.setSpan(new StyleSpan(Typeface.BOLD), str.length() - prettyTime.format(new Date(createdUtc * 1000)).length(), str.length(), 0);
            }
            str.append(" in ").append(subreddit);
            str.setSpan(new StyleSpan(Typeface.BOLD), str.length() - subreddit.length(), str.length(), 0);
            if (domain != null) {
                str.append(" via ").append(domain);
                str.setSpan(new StyleSpan(Typeface.BOLD), str.length() - domain.length(), str.length(), 0);
            }
            str.append(" by ").append(author);
        } else {
            if (over18) {
                str.append("NSFW ");
                str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), 0);
                str.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), 0, str.length(), 0);
            }
            if (createdUtc > 0) {
                str.append(String.valueOf(score))
                        .append(" points ")
                        .append(prettyTime.format(new Date(createdUtc * 1000)));
            }
            str.append(" in ").append(subreddit);
            if (domain != null)
                str.append(" via ").append(domain);
            str.append(" by ").append(author);
        }
        return str;
    }

    /**
     * For a reddit.com host or any subdomain of it, returns the segment after r: for
     * /r/pics/comments/abc/title/def that is pics. Other hosts and shorter paths give null.
     */
    public String getCrosspostSubreddit() {
        Uri uri = Uri.parse(url);
        if (uri.getHost().equals("reddit.com") || uri.getHost().endsWith(".reddit.com")) {
            if (uri.getPathSegments().size() >= 2 && uri.getPathSegments().get(0).equals("r"))
                return uri.getPathSegments().get(1);
        }
        return null;
    }

    /**
     * Uses the same host test; when comments is the third segment, the fourth is the post id,
     * which is abc in the example above.
     */
    public String getCrosspostId() {
        Uri uri = Uri.parse(url);
        if (uri.getHost().equals("reddit.com") || uri.getHost().endsWith(".reddit.com")) {
            if (uri.getPathSegments().size() >= 4 && uri.getPathSegments().get(2).equals("comments"))
                return uri.getPathSegments().get(3);
        }
        return null;
    }

    /**
     * Needs at least six segments; the sixth is the comment id, which is def in the example.
     */
    public String getCrosspostCommentId() {
        Uri uri = Uri.parse(url);
        if (uri.getHost().equals("reddit.com") || uri.getHost().endsWith(".reddit.com")) {
            if (uri.getPathSegments().size() >= 6 && uri.getPathSegments().get(2).equals("comments"))
                return uri.getPathSegments().get(5);
        }
        return null;
    }

    /**
     * Unlike the getters above, this guards against a null url and a null host. It is true for
     * either a comments path or any path starting with r, so /r/pics alone counts.
     */
    public boolean isCrossPost() {
        if (url != null) {
            Uri uri = Uri.parse(url);
            if (uri.getHost() != null && (uri.getHost().equals("reddit.com") || uri.getHost().endsWith(".reddit.com"))) {
                if (uri.getPathSegments().size() >= 4 && uri.getPathSegments().get(2).equals("comments"))
                    return true;

                if (uri.getPathSegments().size() >= 2 && uri.getPathSegments().get(0).equals("r"))
                    return true;
            }
        }
        return false;
    }

    public String getSlug() {
        return null;
    }

    /**
     * Converts the t parameter to milliseconds. Plain seconds such as 90 give 90000, while 1h2m3s
     * gives 3600000 + 120000 + 3000 = 3723000 as each unit is split off in turn.
     */
    public int getYoutubeStartTime() {
        int startInMilis = 0;

        try {
            Uri uri = Uri.parse(url);
            String tParam = uri.getQueryParameter("t");

            // A missing t makes isNumeric false and the contains call below throw, which the catch
            // turns into 0.
            if (StringUtils.isNumeric(tParam)) {  //checks time in seconds
                startInMilis += (Integer.parseInt(tParam)) * 1000;
                return startInMilis;
            }

            if (tParam.contains("h")) { //checks if time in hours in included
                String[] splitedTParamString = tParam.split("h");
                startInMilis += (Integer.parseInt(splitedTParamString[0])) * 60 * 60 * 1000;
                // split drops trailing empty strings, so for 1h the array has one element and this
                // index throws; the hours already added survive, and 3600000 is returned.
                tParam = splitedTParamString[1];
            }

            if (tParam.contains("m")) { //checks if time in minutes in included
                String[] splitedTParamString = tParam.split("m");
                startInMilis += (Integer.parseInt(splitedTParamString[0])) * 60 * 1000;
                tParam = splitedTParamString[1];
            }

            if (tParam.contains("s")) { //checks if time in seconds in included
                String[] splitedTParamString = tParam.split("s");
                startInMilis += (Integer.parseInt(splitedTParamString[0])) * 1000;
            }
        } catch (Exception e) {
            // do nothing
        }
        // Holds whatever was summed before any parse or index failure.
        return startInMilis;
    }
}
