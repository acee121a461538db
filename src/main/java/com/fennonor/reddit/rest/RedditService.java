/*
 * Declares Retrofit bindings for the reddit OAuth and token endpoints, plus a few media lookups on
 * other hosts. Every path begins with the host name, so one adapter endpoint that supplies only
 * what comes before the host can reach all of these hosts through this single interface. Every
 * method except searchSubredditNames returns at once and hands its parsed result to a Callback.
 * Values annotated with @Query are appended after any query string fixed in the path, and Retrofit
 * leaves null @Query and @Field values out of the request.
 */
package com.fennonor.reddit.rest;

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

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface RedditService {

    /**
     * Exchanges an authorization code for tokens. basicAuth is the complete Authorization header
     * value, and the other arguments are sent as form fields.
     */
    @FormUrlEncoded
    @POST("/www.reddit.com/api/v1/access_token")
    void getToken(@Header("Authorization") String basicAuth, @Field("grant_type") String grantType, @Field("code") String code, @Field("redirect_uri") String redirectUri, Callback<TokenResult> callback);

    /**
     * Uses the same endpoint to renew tokens with a refresh token. Any of the many fields that is
     * null is omitted from the form body.
     */
    @FormUrlEncoded
    @POST("/www.reddit.com/api/v1/access_token")
    void refreshToken(@Header("Authorization") String basicAuth, @Field("grant_type") String grantType, @Field("refresh_token") String refreshToken, @Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("redirect_uri") String redirectUri, @Field("scope") String scope, @Field("state") String state, @Field("duration") String duration, Callback<TokenResult> callback);

    /**
     * Uses the same endpoint again, this time obtaining a token tied to a device id instead of a
     * user grant.
     */
    @FormUrlEncoded
    @POST("/www.reddit.com/api/v1/access_token")
    void getContextlessToken(@Header("Authorization") String basicAuth, @Field("grant_type") String grantType, @Field("device_id") String deviceId, @Field("redirect_uri") String redirectUri, @Field("duration") String duration, Callback<ContextlessToken> callback);

    /**
     * sort fills a path segment and t is sent as a query parameter, while raw_json=1 is fixed in
     * the path of every listing call.
     */
    @GET("/oauth.reddit.com/r/{name}/{sort}/.json?raw_json=1")
    void getPosts(@Header("Authorization") String auth, @Path("name") String subreddit, @Path("sort") String sort, @Query("t") String time, Callback<ListingThing> callback);

    /**
     * This overload has no subreddit segment, so the listing comes from the root path for the
     * given sort.
     */
    @GET("/oauth.reddit.com/{sort}/.json?raw_json=1")
    void getPosts(@Header("Authorization") String auth, @Path("sort") String sort, @Query("t") String time, Callback<ListingThing> callback);

    /**
     * after is the cursor taken from the previous page and limit is the page size. Because limit
     * is a primitive int, it is always sent, even when it is 0.
     */
    @GET("/oauth.reddit.com/r/{name}/{sort}/.json?raw_json=1")
    void getPostsAfter(@Header("Authorization") String auth, @Path("name") String subreddit, @Path("sort") String sort, @Query("t") String time, @Query("after") String after, @Query("limit") int limit, Callback<ListingThing> callback);

    @GET("/oauth.reddit.com/{sort}/.json?raw_json=1")
    void getPostsAfter(@Header("Authorization") String auth, @Path("sort") String sort, @Query("t") String time, @Query("after") String after, @Query("limit") int limit, Callback<ListingThing> callback);

    /**
     * The response body is a JSON array, so the callback receives a list of listings rather than a
     * single one.
     */
    @GET("/oauth.reddit.com/comments/{id}.json?raw_json=1")
    void getComments(@Header("Authorization") String auth, @Path("id") String id, @Query("sort") String sort, Callback<ArrayList<ListingThing>> callback);

    /**
     * Both {id} and {comment} fill path segments, and the empty segment between them is kept as
     * written; context=1 is fixed in the query.
     */
    @GET("/oauth.reddit.com/comments/{id}//{comment}.json?raw_json=1&context=1")
    void getCommentsWithContext(@Header("Authorization") String auth, @Path("id") String id, @Query("sort") String sort, @Path("comment") String commentContextId, Callback<ArrayList<ListingThing>> callback);

    /**
     * A form POST that fetches further comments under link_id; children is sent as a single string
     * exactly as given.
     */
    @FormUrlEncoded
    @POST("/oauth.reddit.com/api/morechildren?raw_json=1")
    void getMoreChildren(@Header("Authorization") String auth, @Field("children") String children, @Field("link_id") String linkName, @Field("sort") String sort, @Field("api_type") String apiType, Callback<MoreResponse> callback);

    @GET("/oauth.reddit.com/subreddits.json?raw_json=1")
    void getSubreddits(@Header("Authorization") String auth, Callback<ListingThing> callback);

    @GET("/oauth.reddit.com/subreddits/search.json?raw_json=1&sort=relevance")
    void searchSubreddits(@Header("Authorization") String auth, @Query("q") String query, Callback<ListingThing> callback);

    /**
     * show=all and limit=100 are fixed in the query, so callers cannot change the page size.
     */
    @GET("/oauth.reddit.com/subreddits/default.json?raw_json=1&show=all&limit=100")
    void getDefaultSubreddits(@Header("Authorization") String auth, Callback<ListingThing> callback);

    /**
     * This request has no Authorization header, and the callback receives the raw Response because
     * no model type is named for it.
     */
    @GET("/youtube.com/get_video_info")
    void getYoutubeInfo(@Query("video_id") String videoId, Callback<Response> callback);

    /**
     * limit=1000 is fixed, so the subscribed list is requested as one page.
     */
    @GET("/oauth.reddit.com/reddits/mine.json?limit=1000&raw_json=1")
    void getMySubreddits(@Header("Authorization") String auth, Callback<ListingThing> callback);

    @FormUrlEncoded
    @POST("/oauth.reddit.com/api/subscribe")
    void subscribe(@Header("Authorization") String auth, @Field("action") String action, @Field("r") String subreddit, @Field("sr") String subredditName, Callback<SubscribeResponse> callback);

    /**
     * dir is an int form field and is sent as its decimal text.
     */
    @FormUrlEncoded
    @POST("/oauth.reddit.com/api/vote")
    void vote(@Header("Authorization") String auth, @Field("dir") int dir, @Field("id") String id, Callback<VoteResponse> callback);

    @FormUrlEncoded
    @POST("/oauth.reddit.com/api/save")
    void save(@Header("Authorization") String auth, @Field("id") String id, Callback<SaveResponse> callback);

    @FormUrlEncoded
    @POST("/oauth.reddit.com/api/unsave")
    void unsave(@Header("Authorization") String auth, @Field("id") String id, Callback<UnsaveResponse> callback);

    @FormUrlEncoded
    @POST("/oauth.reddit.com/api/comment")
    void addComment(@Header("Authorization") String auth, @Field("api_type") String api_type, @Field("text") String text, @Field("thing_id") String commentOn, Callback<AddCommentResponse> callback);

    /**
     * sendreplies is encoded as true or false. Both text and url are declared, and null ones are
     * left out, so callers pass whichever one fits kind.
     */
    @FormUrlEncoded
    @POST("/oauth.reddit.com/api/submit")
    void createPost(@Header("Authorization") String auth, @Field("api_type") String api_type, @Field("kind") String kind, @Field("sendreplies") boolean sendreplies, @Field("sr") String subreddit, @Field("text") String text, @Field("title") String title, @Field("url") String url, Callback<CreatePostResponse> callback);

    /**
     * The caller supplies its own Authorization value, because this request goes to a different
     * host than the reddit calls.
     */
    @GET("/api.imgur.com/3/album/{id}/images")
    void getAlbumImages(@Header("Authorization") String auth, @Path("id") String id, Callback<ImgurAlbum> callback);

    /**
     * The header name is lowercase here, but HTTP treats header names case-insensitively, so it
     * has the same effect as the capitalised form.
     */
    @GET("/oauth.reddit.com/user/{username}/about")
    void getUserInfo(@Header("authorization") String auth, @Path("username") String username, Callback<UserThing> callback);

    @GET("/oauth.reddit.com/user/{username}/overview?raw_json=1")
    void getUserOverview(@Header("authorization") String auth, @Path("username") String username, @Query("sort") String sort, Callback<ListingThing> callback);

    /**
     * Uses the same path as getUserOverview and adds the after cursor to fetch the next page.
     */
    @GET("/oauth.reddit.com/user/{username}/overview?raw_json=1")
    void getUserOverviewAfter(@Header("authorization") String auth, @Path("username") String username, @Query("sort") String sort, @Query("after") String after, Callback<ListingThing> callback);

    @GET("/oauth.reddit.com/r/{subreddit}/about.json?raw_json=1")
    void getSubredditAbout(@Header("Authorization") String auth, @Path("subreddit") String subreddit, Callback<SubredditThing> callback);

    @GET("/oauth.reddit.com/api/v1/me")
    void getMe(@Header("authorization") String auth, Callback<MyUser> callback);

    /**
     * Returns its result directly, so the call blocks the calling thread until the response
     * arrives, and Retrofit reports a failure by throwing instead of through a callback.
     */
    @FormUrlEncoded
    @POST("/oauth.reddit.com/api/search_reddit_names.json")
    SubredditNamesResult searchSubredditNames(@Header("authorization") String auth, @Field("query") String query);

    /**
     * Sent without an Authorization header.
     */
    @GET("/gfycat.com/cajax/get/{id}")
    void getGfyCatInfo(@Path("id") String id, Callback<GfyCatResult> callback);

}
