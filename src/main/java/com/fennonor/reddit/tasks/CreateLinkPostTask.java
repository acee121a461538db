/*
 * Queued action that submits a link post to a subreddit for one account. execute sends the request
 * from a new thread. A successful response is posted on App.bus and reported to the queue, and
 * other errors report failure. A token refresh reruns execute with the same callback.
 */
package com.fennonor.reddit.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fennonor.reddit.App;
import com.fennonor.reddit.model.CreatePostResponse;
import com.fennonor.reddit.model.TokenResult;
import com.fennonor.reddit.rest.AuthenticatedCallback;
import com.fennonor.reddit.rest.RefreshCallback;
import com.fennonor.reddit.rest.RestSingleton;

import retrofit.RetrofitError;

public final class CreateLinkPostTask extends BaseNetworkTask {

    @JsonProperty("url")
    private String url;
    @JsonProperty("title")
    private String title;
    @JsonProperty("subredditName")
    private String subredditName;
    @JsonProperty("sendReplies")
    private boolean sendReplies;
    /**
     * Matches the "CreateLinkPostTask" name registered in BaseNetworkTask, which is how Jackson
     * restores this class from the queue file.
     */
    public final String type = "CreateLinkPostTask";

    /**
     * Empty constructor for Jackson when the queue file is read back.
     */
    public CreateLinkPostTask() {
    }

    public CreateLinkPostTask(String subredditName, String title, String url, boolean sendReplies, String username) {
        this.subredditName = subredditName;
        this.title = title;
        this.url = url;
        this.sendReplies = sendReplies;
        this.username = username;
    }

    @Override
    public void execute(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same request as CreateSelfPostTask except for three arguments: the kind is
                // "link", null goes where that task passes its body, and the url goes where it
                // passes null.
                RestSingleton.getInstance().getService().createPost("bearer " + App.getAccessTokenForUsername(username), "json", "link", sendReplies, subredditName, null, title, url, new AuthenticatedCallback<CreatePostResponse>(){

                    @Override
                    public void failure(RetrofitError error) {
                        // A 401 reports nothing here and is left to the superclass; any other
                        // status, or no response at all, reports failure.
                        if(error.getResponse() == null || error.getResponse().getStatus() != 401) {
                            callback.onFailure();
                        }
                        super.failure(error);
                    }

                    @Override
                    public void onSuccess(CreatePostResponse createPostResponse) {
                        // Every successful response is published, with no check of its contents.
                        App.bus.post(createPostResponse);
                        callback.onSuccess();
                    }

                    @Override
                    public void refreshAuthentication() {
                        // Requests new tokens with the stored pair; on success the post is sent
                        // again, on failure the queue is told the task failed.
                        RestSingleton.getInstance().doRefreshAuthentication(App.getAccessTokenForUsername(username), App.getRefreshTokenForUsername(username), new RefreshCallback() {
                            @Override
                            public void onSuccess(TokenResult tokenResult) {
                                CreateLinkPostTask.this.execute(callback);
                            }

                            @Override
                            public void onFailure() {
                                callback.onFailure();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean equals(Object other) {
        if(other instanceof CreateLinkPostTask) {
            CreateLinkPostTask otherTask = (CreateLinkPostTask) other;
            // Compares url, title, subreddit and the replies flag, not the username; any object of
            // another class gives false.
            return type.equals(otherTask.type)
                    && url.equals(otherTask.url) && title.equals(otherTask.title) && subredditName.equals(otherTask.subredditName)
                    && sendReplies == otherTask.sendReplies;
        }
        return false;
    }
}
