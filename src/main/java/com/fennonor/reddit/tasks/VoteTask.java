/*
 * Sends one vote for an account as a network task. execute starts a new thread that calls vote
 * with the account's bearer token, the direction and the thing's full name. On success it posts a
 * VoteEvent with direction and id before telling the Callback; a 401 refreshes the tokens and runs
 * execute again, and other failures go to onFailure. Jackson maps direction and id under "dir" and
 * "id".
 */
package com.fennonor.reddit.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fennonor.reddit.App;
import com.fennonor.reddit.events.VoteEvent;
import com.fennonor.reddit.model.TokenResult;
import com.fennonor.reddit.model.VoteResponse;
import com.fennonor.reddit.rest.AuthenticatedCallback;
import com.fennonor.reddit.rest.RefreshCallback;
import com.fennonor.reddit.rest.RestSingleton;

import retrofit.RetrofitError;

public class VoteTask extends BaseNetworkTask {
    public final String type = "VoteTask";

    /**
     * CommonActions passes 1 for an upvote, -1 for a downvote and 0 to clear a vote.
     */
    @JsonProperty("dir")
    private int direction;

    @JsonProperty("id")
    private String id;

    public VoteTask() { }

    /**
     * thingFullName is stored as id; username stays null, which is the form CommonActions uses
     * before sign-in.
     */
    public VoteTask(int direction, String thingFullName) {
        this.direction = direction;
        this.id = thingFullName;
    }

    public VoteTask(int direction, String thingFullName, String username) {
        this.direction = direction;
        this.id = thingFullName;
        this.username = username;
    }

    @Override
    public void execute(final Callback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                RestSingleton.getInstance().getService().vote(
                        "bearer " + App.getAccessTokenForUsername(username),
                        direction,
                        id,
                        new AuthenticatedCallback<VoteResponse>() {

                            @Override
                            public void failure(RetrofitError error) {
                                // Failures with no response or a non-401 status are reported; a
                                // 401 is only passed on to super.failure.
                                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                                    callback.onFailure();
                                }
                                super.failure(error);
                            }

                            @Override
                            public void onSuccess(VoteResponse voteResponse) {
                                App.bus.post(new VoteEvent(direction, id));
                                callback.onSuccess();
                            }

                            @Override
                            public void refreshAuthentication() {
                                RestSingleton.getInstance().doRefreshAuthentication(App.getAccessTokenForUsername(username), App.getRefreshTokenForUsername(username), new RefreshCallback() {
                                    @Override
                                    public void onSuccess(TokenResult result) {
                                        // Re-runs from the start on a new thread with the same
                                        // callback and direction, looking up the access token for
                                        // username again.
                                        execute(callback);
                                    }

                                    @Override
                                    public void onFailure() {
                                        callback.onFailure();
                                    }
                                });
                            }
                        });
            }
        };

        new Thread(runnable).start();
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal =  false;
        if (obj instanceof VoteTask) {
            VoteTask otherTask = (VoteTask) obj;
            // Equality needs both direction and id to match, so an upvote (1) and a clearing vote
            // (0) on the same id are different tasks.
            equal = this.type.getClass().equals(otherTask.type.getClass())
                    && this.direction == otherTask.direction
                    && this.id.equals(otherTask.id);
        } else {
            equal =  super.equals(obj);
        }
        return equal;
    }
}
