/*
 * Stands in for the network API by answering RedditService calls from JSON files bundled in the
 * app's assets. Only the two getPosts overloads and getComments respond: each reads a fixed asset
 * through readAsset, parses it with a Jackson mapper that skips unknown fields, and calls the
 * callback's success on the calling thread before returning. The other callback methods leave
 * their callback uncalled, and the one blocking method returns null, so a caller waiting on those
 * never hears back.
 */
package com.fennonor.reddit.rest;

import android.content.res.AssetManager;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fennonor.reddit.App;
import com.fennonor.reddit.model.AddCommentResponse;
import com.fennonor.reddit.model.ContextlessToken;
import com.fennonor.reddit.model.CreatePostResponse;
import com.fennonor.reddit.model.GfyCatResult;
import com.fennonor.reddit.model.ImgurAlbum;
import com.fennonor.reddit.model.ListingThing;
import com.fennonor.reddit.model.MoreResponse;
import com.fennonor.reddit.model.MyUser;
import com.fennonor.reddit.model.SaveResponse;
import com.fennonor.reddit.model.SubredditNamesResult;
import com.fennonor.reddit.model.SubredditThing;
import com.fennonor.reddit.model.SubscribeResponse;
import com.fennonor.reddit.model.TokenResult;
import com.fennonor.reddit.model.UnsaveResponse;
import com.fennonor.reddit.model.UserThing;
import com.fennonor.reddit.model.VoteResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Every argument is ignored; a response depends only on which asset file the method reads.
 */
public class MockRedditService implements RedditService {
    /**
     * Reads a whole asset as text, rejoining its lines with "\n", so the original line-ending
     * style is normalised and no trailing newline is kept; for example, lines "a" and "b" give
     * "a\nb". Any failure while opening or reading is printed, and whatever was read so far is
     * returned, starting from "". An asset with no lines returns null, because the first readLine
     * result is taken as it is.
     */
    public static String readAsset(AssetManager mgr, String path) {
        String contents = "";

        InputStream is = null;
        BufferedReader reader = null;

        try {
            is = mgr.open(path);
            reader = new BufferedReader(new InputStreamReader(is));
            // The first line seeds the result with no leading separator, and each later line is
            // prefixed with "\n".
            contents = reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                contents += ("\n" + line);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            // The stream and the reader are closed separately, each in its own guard, so a failed
            // open that leaves both null skips them both, and errors while closing are swallowed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {}
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {}
            }
        }
        return contents;
    }

    /**
     * The three token requests do nothing here, and their callbacks are never invoked.
     */
    @Override
    public void getToken(@Header("Authorization") String basicAuth, @Field("grant_type") String grantType, @Field("code") String code, @Field("redirect_uri") String redirectUri, Callback<TokenResult> callback) {

    }

    @Override
    public void refreshToken(@Header("Authorization") String basicAuth, @Field("grant_type") String grantType, @Field("refresh_token") String refreshToken, @Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("redirect_uri") String redirectUri, @Field("scope") String scope, @Field("state") String state, @Field("duration") String duration, Callback<TokenResult> callback) {

    }

    @Override
    public void getContextlessToken(@Header("Authorization") String basicAuth, @Field("grant_type") String grantType, @Field("device_id") String deviceId, @Field("redirect_uri") String redirectUri, @Field("duration") String duration, Callback<ContextlessToken> callback) {

    }

    @Override
    public void getPosts(@Header("Authorization") String auth, @Path("name") String subreddit, @Path("sort") String sort, @Query("t") String time, Callback<ListingThing> callback) {
        // The asset name is fixed, so subreddit, sort and time have no effect, and the same
        // listing comes back for every subreddit.
        String posts = readAsset(App.context.getAssets(), "GET_posts.json");
        ObjectMapper mapper = new ObjectMapper();
        // Unknown JSON properties are skipped, so the asset may carry fields that the model
        // classes do not declare.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        ListingThing listingThing = null;
        try {
            listingThing = mapper.readValue(posts, ListingThing.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // success runs before getPosts returns. On a parse failure the listing passed is null, and
        // the raw Response argument is null in every case.
        callback.success(listingThing, null);
    }

    /**
     * The front-page variant reads the same asset and parses it the same way as the subreddit
     * overload, so both return identical data.
     */
    @Override
    public void getPosts(@Header("Authorization") String auth, @Path("sort") String sort, @Query("t") String time, Callback<ListingThing> callback) {
        String posts = readAsset(App.context.getAssets(), "GET_posts.json");
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        ListingThing listingThing = null;
        try {
            listingThing = mapper.readValue(posts, ListingThing.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        callback.success(listingThing, null);
    }

    /**
     * The paging requests leave the callback uncalled, so no further page ever arrives from this
     * service.
     */
    @Override
    public void getPostsAfter(@Header("Authorization") String auth, @Path("name") String subreddit, @Path("sort") String sort, @Query("t") String time, @Query("after") String after, @Query("limit") int limit, Callback<ListingThing> callback) {

    }

    @Override
    public void getPostsAfter(@Header("Authorization") String auth, @Path("sort") String sort, @Query("t") String time, @Query("after") String after, @Query("limit") int limit, Callback<ListingThing> callback) {

    }

    @Override
    public void getComments(@Header("Authorization") String auth, @Path("id") String id, @Query("sort") String sort, Callback<ArrayList<ListingThing>> callback) {
        String comments = readAsset(App.context.getAssets(), "GET_comments.json");
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        ArrayList<ListingThing> commentThing = null;
        try {
            // The asset's top level is a JSON array, so the mapper is given a collection type of
            // ArrayList of ListingThing; a plain class literal would lose the element type to
            // erasure.
            commentThing = mapper.readValue(comments, mapper.getTypeFactory().constructCollectionType(ArrayList.class, ListingThing.class));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // As in getPosts, the list is null when parsing failed.
        callback.success(commentThing, null);
    }

    @Override
    public void getCommentsWithContext(@Header("Authorization") String auth, @Path("id") String id, @Query("sort") String sort, @Path("comment") String commentContextId, Callback<ArrayList<ListingThing>> callback) {

    }

    @Override
    public void getMoreChildren(@Header("Authorization") String auth, @Field("children") String children, @Field("link_id") String linkName, @Field("sort") String sort, @Field("api_type") String apiType, Callback<MoreResponse> callback) {

    }

    @Override
    public void getSubreddits(@Header("Authorization") String auth, Callback<ListingThing> callback) {

    }

    @Override
    public void searchSubreddits(@Header("Authorization") String auth, @Query("q") String query, Callback<ListingThing> callback) {

    }

    @Override
    public void getDefaultSubreddits(@Header("Authorization") String auth, Callback<ListingThing> callback) {

    }

    @Override
    public void getYoutubeInfo(@Query("video_id") String videoId, Callback<Response> callback) {

    }

    @Override
    public void getMySubreddits(@Header("Authorization") String auth, Callback<ListingThing> callback) {

    }

    @Override
    public void subscribe(@Header("Authorization") String auth, @Field("action") String action, @Field("r") String subreddit, @Field("sr") String subredditName, Callback<SubscribeResponse> callback) {

    }

    @Override
    public void vote(@Header("Authorization") String auth, @Field("dir") int dir, @Field("id") String id, Callback<VoteResponse> callback) {

    }

    @Override
    public void save(@Header("Authorization") String auth, @Field("id") String id, Callback<SaveResponse> callback) {

    }

    @Override
    public void unsave(@Header("Authorization") String auth, @Field("id") String id, Callback<UnsaveResponse> callback) {

    }

    @Override
    public void addComment(@Header("Authorization") String auth, @Field("api_type") String api_type, @Field("text") String text, @Field("thing_id") String commentOn, Callback<AddCommentResponse> callback) {

    }

    @Override
    public void createPost(@Header("Authorization") String auth, @Field("api_type") String api_type, @Field("kind") String kind, @Field("sendreplies") boolean sendreplies, @Field("sr") String subreddit, @Field("text") String text, @Field("title") String title, @Field("url") String url, Callback<CreatePostResponse> callback) {

    }

    @Override
    public void getAlbumImages(@Header("Authorization") String auth, @Path("id") String id, Callback<ImgurAlbum> callback) {

    }

    @Override
    public void getUserInfo(@Header("authorization") String auth, @Path("username") String username, Callback<UserThing> callback) {

    }

    @Override
    public void getUserOverview(@Header("authorization") String auth, @Path("username") String username, @Query("sort") String sort, Callback<ListingThing> callback) {

    }

    @Override
    public void getUserOverviewAfter(@Header("authorization") String auth, @Path("username") String username, @Query("sort") String sort, @Query("after") String after, Callback<ListingThing> callback) {

    }

    @Override
    public void getSubredditAbout(@Header("Authorization") String auth, @Path("subreddit") String subreddit, Callback<SubredditThing> callback) {

    }

    @Override
    public void getMe(@Header("authorization") String auth, Callback<MyUser> callback) {

    }

    /**
     * The blocking lookup returns null instead of a result object.
     */
    @Override
    public SubredditNamesResult searchSubredditNames(@Header("authorization") String auth, @Field("query") String query) {
        return null;
    }

    @Override
    public void getGfyCatInfo(@Path("id") String id, Callback<GfyCatResult> callback) {

    }
}
