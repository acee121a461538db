package com.fennonor.reddit.rest;

import android.util.Base64;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fennonor.reddit.App;
import com.fennonor.reddit.events.CommentsAvailableEvent;
import com.fennonor.reddit.events.DefaultSubredditsEvent;
import com.fennonor.reddit.model.ContextlessToken;
import com.fennonor.reddit.model.ImgurAlbum;
import com.fennonor.reddit.model.Link;
import com.fennonor.reddit.model.LinkThing;
import com.fennonor.reddit.model.ListingThing;
import com.fennonor.reddit.model.More;
import com.fennonor.reddit.model.MoreCommentsAvailableEvent;
import com.fennonor.reddit.model.MoreResponse;
import com.fennonor.reddit.model.MySubredditListAvailableEvent;
import com.fennonor.reddit.model.MyUser;
import com.fennonor.reddit.model.SubredditThing;
import com.fennonor.reddit.model.TokenResult;
import com.fennonor.reddit.tasks.BaseNetworkTask;
import com.fennonor.reddit.utils.Translater;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import java.io.Serializable;
import java.util.ArrayList;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.JacksonConverter;

/**
 * Holds one lazily built RestAdapter and RedditService. Results reach listeners only through
 * App.bus, never through a return value. Reads use the active account's token, or the
 * contextless token when no one is signed in.
 */
public class RestSingleton {
    /**
     * Every RedditService path begins with a host, and Retrofit drops one trailing "/" of the
     * endpoint, so "https://" yields "https://www.reddit.com/...". The reddit.endpoint system
     * property (for example "http://127.0.0.1:8080/") sends every request to that server instead.
     */
    public static final String API_URL = System.getProperty("reddit.endpoint", "https://");
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String REDIRECT_URI = "http://redirect.example";
    public static final String IMGUR_CLIENT_ID = "YOUR_IMGUR_CLIENT_ID";
    /**
     * Page size of the next-page requests.
     */
    private static final int PAGE_SIZE = 25;
    private static RestSingleton instance = null;

    public static RestSingleton getInstance() {
        if (instance == null) {
            instance = new RestSingleton();
        }
        return instance;
    }

    private RestAdapter restAdapter = null;
    private RedditService service = null;

    private RestAdapter getRestAdapter() {
        if (restAdapter == null) {
            // The JSON carries many fields the models don't declare
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            restAdapter = new RestAdapter.Builder()
                    .setEndpoint(API_URL)
                    .setConverter(new JacksonConverter(mapper))
                    .build();
        }
        return restAdapter;
    }

    public RedditService getService() {
        if (service == null) {
            service = getRestAdapter().create(RedditService.class);
        }
        return service;
    }

    /**
     * The token endpoint takes the client id as a Basic user name with an empty password.
     */
    private String getBasicAuth() {
        return "Basic " + Base64.encodeToString((CLIENT_ID + ":").getBytes(), Base64.NO_WRAP);
    }

    private String getBearer() {
        return "bearer " + App.getAccessToken();
    }

    private void put(String key, Serializable value) {
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(App.context);
            snappydb.put(key, value);
        } catch (SnappydbException e) {
            e.printStackTrace();
        } finally {
            App.closeDatabase(snappydb);
        }
    }

    /**
     * Callback of the reads made here. On a 401 the reader's token is renewed, then retry repeats
     * the request, which reads the token again.
     */
    private abstract class ReadCallback<T> extends AuthenticatedCallback<T> {

        public abstract void retry();

        @Override
        public void refreshAuthentication() {
            if (App.getActiveSignIn() == null) {
                // A contextless token has no refresh token, so a new one is requested instead
                requestContextlessToken(new CustomCallback<ContextlessToken>() {
                    @Override
                    public void onSuccess(ContextlessToken token) {
                        App.setContextlessToken(token);
                        retry();
                    }
                });
            } else {
                doRefreshAuthentication(App.getAccessToken(), App.getRefreshToken(), new RefreshCallback() {
                    @Override
                    public void onSuccess(TokenResult tokenResult) {
                        retry();
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        }
    }

    /**
     * The new token replaces the stored entry whose access token is accessToken, and keeps the
     * old refresh token when the reply has none. It is handed to callback, not posted. A failure
     * is posted as the RetrofitError, then callback hears of it.
     */
    public void doRefreshAuthentication(final String accessToken, final String refreshToken, final RefreshCallback callback) {
        getService().refreshToken(getBasicAuth(), "refresh_token", refreshToken, CLIENT_ID, null, REDIRECT_URI, null, null, "permanent", new CustomCallback<TokenResult>() {
            @Override
            public void onSuccess(TokenResult result) {
                result.originalToken = accessToken;
                if (result.refreshToken == null) {
                    result.refreshToken = refreshToken;
                }
                App.addRefreshedSignIn(result);
                callback.onSuccess(result);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.onFailure();
            }
        });
    }

    private void requestContextlessToken(CustomCallback<ContextlessToken> callback) {
        getService().getContextlessToken(getBasicAuth(), "https://oauth.reddit.com/grants/installed_client", "DO_NOT_TRACK_THIS_DEVICE", REDIRECT_URI, "permanent", callback);
    }

    /**
     * Posts the ContextlessToken, which MyActivity stores.
     */
    public void getContextlessToken() {
        requestContextlessToken(new CustomCallback<ContextlessToken>() {
            @Override
            public void onSuccess(ContextlessToken token) {
                App.bus.post(token);
            }
        });
    }

    /**
     * Trades the sign-in code for a token, then asks who the user is. The token is stored as the
     * active sign-in and posted, then the MyUser is posted, the pending task (may be null) is
     * queued for that user and the user's subreddits are fetched.
     */
    public void getToken(String code, final BaseNetworkTask task) {
        getService().getToken(getBasicAuth(), "authorization_code", code, REDIRECT_URI, new CustomCallback<TokenResult>() {
            @Override
            public void onSuccess(final TokenResult result) {
                getService().getMe("bearer " + result.accessToken, new CustomCallback<MyUser>() {
                    @Override
                    public void onSuccess(MyUser user) {
                        result.username = user.name;
                        App.addSignIn(result);
                        App.bus.post(result);
                        App.bus.post(user);
                        if (task != null) {
                            task.setAccount(user.name);
                        }
                        getMySubreddits(result.accessToken);
                    }
                });
            }
        });
    }

    /**
     * Stores the list under "Subreddits", then posts it.
     */
    public void getMySubreddits(String accessToken) {
        getService().getMySubreddits("bearer " + accessToken, new ReadCallback<ListingThing>() {
            @Override
            public void onSuccess(ListingThing listingThing) {
                MySubredditListAvailableEvent event = new MySubredditListAvailableEvent(listingThing.data.children);
                put("Subreddits", event);
                App.bus.post(event);
            }

            @Override
            public void retry() {
                getMySubreddits(App.getAccessToken());
            }
        });
    }

    /**
     * Stores the list under "DefaultSubreddits", then posts it.
     */
    public void getDefaultSubreddits() {
        getService().getDefaultSubreddits(getBearer(), new ReadCallback<ListingThing>() {
            @Override
            public void onSuccess(ListingThing listingThing) {
                DefaultSubredditsEvent event = new DefaultSubredditsEvent(listingThing.data.children);
                put("DefaultSubreddits", event);
                App.bus.post(event);
            }

            @Override
            public void retry() {
                getDefaultSubreddits();
            }
        });
    }

    /**
     * Posts a SubredditListAvailableEvent with the query "".
     */
    public void getSubreddits() {
        getService().getSubreddits(getBearer(), new ReadCallback<ListingThing>() {
            @Override
            public void onSuccess(ListingThing listingThing) {
                App.bus.post(new SubredditListAvailableEvent("", listingThing.data.children));
            }

            @Override
            public void retry() {
                getSubreddits();
            }
        });
    }

    /**
     * Posts a SubredditListAvailableEvent carrying query exactly as given.
     */
    public void searchSubreddits(final String query) {
        getService().searchSubreddits(getBearer(), query, new ReadCallback<ListingThing>() {
            @Override
            public void onSuccess(ListingThing listingThing) {
                App.bus.post(new SubredditListAvailableEvent(query, listingThing.data.children));
            }

            @Override
            public void retry() {
                searchSubreddits(query);
            }
        });
    }

    /**
     * Posts the Subreddit.
     */
    public void getSubredditAbout(final String name) {
        getService().getSubredditAbout(getBearer(), name, new ReadCallback<SubredditThing>() {
            @Override
            public void onSuccess(SubredditThing subredditThing) {
                App.bus.post(subredditThing.data);
            }

            @Override
            public void retry() {
                getSubredditAbout(name);
            }
        });
    }

    /**
     * Posts the first page as a Listing whose subreddit field is subreddit as given. "Front Page"
     * uses the requests without a subreddit name.
     */
    public void getSubredditPosts(final String subreddit, final String sortOrder) {
        ReadCallback<ListingThing> callback = new ReadCallback<ListingThing>() {
            @Override
            public void onSuccess(ListingThing listingThing) {
                listingThing.data.subreddit = subreddit;
                App.bus.post(listingThing.data);
            }

            @Override
            public void retry() {
                getSubredditPosts(subreddit, sortOrder);
            }
        };
        if (subreddit.equals("Front Page")) {
            getService().getPosts(getBearer(), sortOrder, null, callback);
        } else {
            getService().getPosts(getBearer(), subreddit, sortOrder, null, callback);
        }
    }

    /**
     * Posts the page after the post named after as a PostsAfterEvent tagged with subreddit.
     */
    public void getSubredditPostsAfter(final String subreddit, final String sortOrder, final String after) {
        ReadCallback<ListingThing> callback = new ReadCallback<ListingThing>() {
            @Override
            public void onSuccess(ListingThing listingThing) {
                App.bus.post(new PostsAfterEvent(listingThing.data, subreddit));
            }

            @Override
            public void retry() {
                getSubredditPostsAfter(subreddit, sortOrder, after);
            }
        };
        if (subreddit.equals("Front Page")) {
            getService().getPostsAfter(getBearer(), sortOrder, null, after, PAGE_SIZE, callback);
        } else {
            getService().getPostsAfter(getBearer(), subreddit, sortOrder, null, after, PAGE_SIZE, callback);
        }
    }

    /**
     * Posts the first page of the user's comments and posts as a Listing whose subreddit field is
     * "u/" + username, which no subreddit name can equal. Posting a Listing also lets MyActivity
     * fetch the album images.
     */
    public void getUserOverview(final String username, final String sortOrder) {
        getService().getUserOverview(getBearer(), username, sortOrder, new ReadCallback<ListingThing>() {
            @Override
            public void onSuccess(ListingThing listingThing) {
                listingThing.data.subreddit = "u/" + username;
                App.bus.post(listingThing.data);
            }

            @Override
            public void retry() {
                getUserOverview(username, sortOrder);
            }
        });
    }

    /**
     * Posts the next page as a PostsAfterEvent tagged with "u/" + username.
     */
    public void getUserOverviewAfter(final String username, final String sortOrder, final String after) {
        getService().getUserOverviewAfter(getBearer(), username, sortOrder, after, new ReadCallback<ListingThing>() {
            @Override
            public void onSuccess(ListingThing listingThing) {
                App.bus.post(new PostsAfterEvent(listingThing.data, "u/" + username));
            }

            @Override
            public void retry() {
                getUserOverviewAfter(username, sortOrder, after);
            }
        });
    }

    /**
     * With a commentId, the thread is fetched around that comment. linkAuthor, when null, is
     * taken from the post. Posts a CommentsAvailableEvent with the post set as its link.
     */
    public void getComments(final String linkId, final String commentId, final String linkAuthor, final String sortOrder) {
        ReadCallback<ArrayList<ListingThing>> callback = new ReadCallback<ArrayList<ListingThing>>() {
            @Override
            public void onSuccess(ArrayList<ListingThing> listingThings) {
                Link link = ((LinkThing) listingThings.get(0).data.children.get(0)).data;
                String author = linkAuthor != null ? linkAuthor : link.author;
                CommentsAvailableEvent event = new CommentsAvailableEvent(Translater.translateNestedCommentsToComments(listingThings, author), sortOrder);
                event.setLink(link);
                App.bus.post(event);
            }

            @Override
            public void retry() {
                getComments(linkId, commentId, linkAuthor, sortOrder);
            }
        };
        if (commentId == null) {
            getService().getComments(getBearer(), linkId, sortOrder, callback);
        } else {
            getService().getCommentsWithContext(getBearer(), linkId, sortOrder, commentId, callback);
        }
    }

    /**
     * children is the comma-separated ids of more. Posts a MoreCommentsAvailableEvent with the
     * same More instance, so the list can find the row to replace.
     */
    public void getMoreChildren(final String linkAuthor, final String linkFullname, final String children, final More more, final String sortOrder) {
        getService().getMoreChildren(getBearer(), children, linkFullname, sortOrder, "json", new ReadCallback<MoreResponse>() {
            @Override
            public void onSuccess(MoreResponse moreResponse) {
                App.bus.post(new MoreCommentsAvailableEvent(Translater.translateMoreResponseToComments(moreResponse, linkAuthor, more.depth), more));
            }

            @Override
            public void retry() {
                getMoreChildren(linkAuthor, linkFullname, children, more, sortOrder);
            }
        });
    }

    /**
     * Sets link.imgurAlbum; nothing is posted on success.
     */
    public void getAlbumImages(final Link link) {
        getService().getAlbumImages("Client-ID " + IMGUR_CLIENT_ID, link.getImgurAlbumId(), new CustomCallback<ImgurAlbum>() {
            @Override
            public void onSuccess(ImgurAlbum album) {
                link.imgurAlbum = album;
            }
        });
    }
}
