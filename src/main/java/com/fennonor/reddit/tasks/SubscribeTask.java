/*
 * Queued action that subscribes one account to a subreddit, naming the subreddit by both its
 * display name and its name. On success a SubscribeEvent carrying the response and the subreddit
 * goes on App.bus and the queue is told, and other errors report failure. A token refresh reruns
 * execute with the same callback.
 */
package com.fennonor.reddit.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fennonor.reddit.App;
import com.fennonor.reddit.events.SubscribeEvent;
import com.fennonor.reddit.model.Subreddit;
import com.fennonor.reddit.model.SubscribeResponse;
import com.fennonor.reddit.model.TokenResult;
import com.fennonor.reddit.rest.AuthenticatedCallback;
import com.fennonor.reddit.rest.RefreshCallback;
import com.fennonor.reddit.rest.RestSingleton;

import retrofit.RetrofitError;

public class SubscribeTask extends BaseNetworkTask {

    @JsonProperty("subreddit")
    protected Subreddit subreddit;
    /**
     * Matches the "SubscribeTask" name registered in BaseNetworkTask, which is how Jackson
     * restores this class.
     */
    public final String type = "SubscribeTask";

    public SubscribeTask() {

    }

    /**
     * Leaves username unset; setAccount supplies the account and queues the task in one step.
     */
    public SubscribeTask(Subreddit subreddit) {
        this.subreddit = subreddit;
    }

    public SubscribeTask(Subreddit subreddit, String username) {
        this.subreddit = subreddit;
        this.username = username;
    }

    @Override
    public void execute(final Callback callback) {
        // Unlike the other tasks, this calls the service on the caller's thread. With no username,
        // no request is made and the task fails.
        if(username != null) {
            // subreddit must be set here, since both of its names are read for the request.
            RestSingleton.getInstance().getService().subscribe("bearer " + App.getAccessTokenForUsername(username), "sub", subreddit.displayName, subreddit.name, new AuthenticatedCallback<SubscribeResponse>() {

                @Override
                public void failure(RetrofitError error) {
                    // A 401 reports nothing here and is left to the superclass; any other status,
                    // or no response at all, reports failure.
                    if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                        callback.onFailure();
                    }
                    super.failure(error);
                }

                @Override
                public void onSuccess(SubscribeResponse subscribeResponse) {
                    App.bus.post(new SubscribeEvent(subscribeResponse, subreddit));
                    callback.onSuccess();
                }

                @Override
                public void refreshAuthentication() {
                    // Requests new tokens with the stored pair; on success the subscription is
                    // sent again, on failure the queue is told the task failed.
                    RestSingleton.getInstance().doRefreshAuthentication(App.getAccessTokenForUsername(username), App.getRefreshTokenForUsername(username), new RefreshCallback() {
                        @Override
                        public void onSuccess(TokenResult tokenResult) {
                            SubscribeTask.this.execute(callback);
                        }

                        @Override
                        public void onFailure() {
                            callback.onFailure();
                        }
                    });
                }
            });
        } else {
            callback.onFailure();
        }
    }

    @Override
    public boolean equals(Object other) {
        if(other instanceof SubscribeTask) {
            SubscribeTask otherTask = (SubscribeTask) other;
            // Equality rests on the type and Subreddit.equals, not the username; any other object
            // falls back to identity.
            return type.equals(otherTask.type) && subreddit.equals(otherTask.subreddit);
        }
        return super.equals(other);
    }
}
