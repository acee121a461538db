/*
 * Queued action that submits a text post to a subreddit for one account. execute sends the request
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

public class CreateSelfPostTask extends BaseNetworkTask {

    @JsonProperty("body")
    private String body;
    @JsonProperty("title")
    private String title;
    @JsonProperty("subredditName")
    private String subredditName;
    @JsonProperty("sendReplies")
    private boolean sendReplies;
    /**
     * The value is "CreatePostTask", not the class name, because that is the name registered in
     * BaseNetworkTask; if the two differed, tasks already queued would be read back as
     * NoNetworkTask.
     */
    public final String type = "CreatePostTask";

    /**
     * Empty constructor for Jackson when the queue file is read back.
     */
    public CreateSelfPostTask() {

    }

    public CreateSelfPostTask(String subredditName, String title, String body, boolean sendReplies, String username) {
        this.subredditName = subredditName;
        this.title = title;
        this.body = body;
        this.sendReplies = sendReplies;
        this.username = username;
    }

    @Override
    public void execute(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Kind "self" with the body as text and a null url; CreateLinkPostTask sends the
                // link form of the same call.
                RestSingleton.getInstance().getService().createPost("bearer " + App.getAccessTokenForUsername(username), "json", "self", sendReplies, subredditName, body, title, null, new AuthenticatedCallback<CreatePostResponse>(){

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
                                CreateSelfPostTask.this.execute(callback);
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
        if(other instanceof CreateSelfPostTask) {
            CreateSelfPostTask otherTask = (CreateSelfPostTask) other;
            // Compares body, title, subreddit and the replies flag, not the username; any other
            // object falls back to identity.
            return type.equals(otherTask.type)
                    && body.equals(otherTask.body) && title.equals(otherTask.title) && subredditName.equals(otherTask.subredditName)
                    && sendReplies == otherTask.sendReplies;
        }
        return super.equals(other);
    }
}
