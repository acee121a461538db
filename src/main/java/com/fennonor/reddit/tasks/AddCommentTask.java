/*
 * Queued action that posts a comment reply for one account and reports the outcome to the queue's
 * callback. execute starts a thread that sends the request with a bearer header built from the
 * username's stored access token. The response callback does one of three things: it publishes the
 * new comment on App.bus and reports success, it reports failure, or, through
 * refreshAuthentication, it renews the tokens and runs execute again with the same callback.
 * equals decides which queued entries NetworkTaskService treats as the same task.
 */
package com.fennonor.reddit.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fennonor.reddit.App;
import com.fennonor.reddit.model.AddCommentResponse;
import com.fennonor.reddit.model.CommentThing;
import com.fennonor.reddit.model.TokenResult;
import com.fennonor.reddit.rest.AuthenticatedCallback;
import com.fennonor.reddit.rest.RefreshCallback;
import com.fennonor.reddit.rest.RestSingleton;

import retrofit.RetrofitError;

public class AddCommentTask extends BaseNetworkTask{

    @JsonProperty("commentBody")
    private String commentBody;
    @JsonProperty("id")
    private String id;
    public final String type = "AddCommentTask";

    /**
     * Empty constructor for Jackson, which fills the fields when the task is read back from the
     * queue file.
     */
    public AddCommentTask() {
    }

    public AddCommentTask(String commentBody, String id, String username) {
        this.commentBody = commentBody;
        this.id = id;
        this.username = username;
    }

    @Override
    public void execute(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The token is looked up at each call, so a rerun after a refresh builds the
                // header from whatever is stored then.
                RestSingleton.getInstance().getService().addComment("bearer " + App.getAccessTokenForUsername(username), "json", commentBody, id, new AuthenticatedCallback<AddCommentResponse>(){

                    @Override
                    public void failure(RetrofitError error) {
                        // A 401 reports nothing here and is left to the superclass; any other
                        // status, or an error with no response at all, reports failure.
                        if(error.getResponse() == null || error.getResponse().getStatus() != 401) {
                            callback.onFailure();
                        }
                        super.failure(error);
                    }

                    @Override
                    public void onSuccess(AddCommentResponse addCommentResponse) {
                        // The comment is published only when the first returned thing is a
                        // CommentThing, but success is reported either way, so NetworkTaskService
                        // still removes the task from the queue.
                        if(addCommentResponse != null && addCommentResponse.dataResponse != null && addCommentResponse.dataResponse.data != null
                                && addCommentResponse.dataResponse.data.things != null && addCommentResponse.dataResponse.data.things.size() > 0
                                && addCommentResponse.dataResponse.data.things.get(0) instanceof  CommentThing) {
                            App.bus.post(addCommentResponse);
                        }
                        callback.onSuccess();
                    }

                    @Override
                    public void refreshAuthentication() {
                        RestSingleton.getInstance().doRefreshAuthentication(App.getAccessTokenForUsername(username), App.getRefreshTokenForUsername(username), new RefreshCallback() {
                            @Override
                            public void onSuccess(TokenResult tokenResult) {
                                // With fresh tokens the whole task runs again on a new thread and
                                // reports to the same queue callback.
                                AddCommentTask.this.execute(callback);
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
        if(other instanceof AddCommentTask) {
            AddCommentTask otherTask = (AddCommentTask) other;
            // Compares only the type, comment text and target id, not the username; any other
            // object falls back to identity.
            return type.equals(otherTask.type)
                    && commentBody.equals(otherTask.commentBody) && id.equals(otherTask.id);
        }
        return super.equals(other);
    }
}
