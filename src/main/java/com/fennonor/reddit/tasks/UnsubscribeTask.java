/*
 * Unsubscribes the account in username from one subreddit. execute sends the subscribe call with
 * action "unsub", the subreddit's display name and name, and the account's bearer token. On
 * success it posts an UnsubscribeEvent carrying the response and subreddit before telling the
 * Callback; a 401 refreshes the account's tokens and calls execute again, and other failures
 * report onFailure. Jackson maps the subreddit under "subreddit".
 */
package com.fennonor.reddit.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fennonor.reddit.App;
import com.fennonor.reddit.events.UnsubscribeEvent;
import com.fennonor.reddit.model.Subreddit;
import com.fennonor.reddit.model.SubscribeResponse;
import com.fennonor.reddit.model.TokenResult;
import com.fennonor.reddit.rest.AuthenticatedCallback;
import com.fennonor.reddit.rest.RefreshCallback;
import com.fennonor.reddit.rest.RestSingleton;

import retrofit.RetrofitError;

public class UnsubscribeTask extends BaseNetworkTask {
    public final String type = "UnsubscribeTask";

    @JsonProperty("subreddit")
    protected Subreddit subreddit;

    /**
     * Empty constructor for Jackson; the task has no subreddit until deserialization fills it in.
     */
    public UnsubscribeTask() { }

    public UnsubscribeTask(Subreddit subreddit) {
        this.subreddit = subreddit;
    }

    public UnsubscribeTask(Subreddit subreddit, String username) {
        this.subreddit = subreddit;
        this.username = username;
    }

    @Override
    public void execute(final Callback callback) {
        // Runs on the caller's thread. With no username nothing is sent and the task fails.
        if (username != null) {
            // subreddit must be non-null whenever username is set, because its displayName and
            // name are read while the call is built.
            RestSingleton.getInstance().getService().subscribe(
                    "bearer " + App.getAccessTokenForUsername(username),
                    "unsub",
                    subreddit.displayName,
                    subreddit.name,
                    new AuthenticatedCallback<SubscribeResponse>() {

                        @Override
                        public void failure(RetrofitError error) {
                            // Only a missing response or a non-401 status is reported as failure
                            // here; on a 401 the callback stays silent and super.failure receives
                            // the error.
                            if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                                callback.onFailure();
                            }
                            super.failure(error);
                        }

                        @Override
                        public void onSuccess(SubscribeResponse subscribeResponse) {
                            App.bus.post(new UnsubscribeEvent(subscribeResponse, subreddit));
                            callback.onSuccess();
                        }

                        @Override
                        public void refreshAuthentication() {
                            RestSingleton.getInstance().doRefreshAuthentication(App.getAccessTokenForUsername(username), App.getRefreshTokenForUsername(username), new RefreshCallback() {
                                @Override
                                public void onSuccess(TokenResult result) {
                                    // The retry runs on whatever thread delivered the refresh
                                    // result, with the same callback, and the access token for
                                    // username is looked up again.
                                    execute(callback);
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
    public boolean equals(Object obj) {
        boolean equal =  false;
        if (obj instanceof UnsubscribeTask) {
            UnsubscribeTask otherTask = (UnsubscribeTask) obj;
            // Two UnsubscribeTasks are equal when their subreddits are equal by Subreddit.equals;
            // subreddit must be non-null on this side.
            equal = this.type.getClass().equals(otherTask.type.getClass())
                    && this.subreddit.equals(otherTask.subreddit);
        } else {
            equal =  super.equals(obj);
        }
        return equal;
    }
}
