/*
 * Un-saves one item for an account as a network task. execute starts a new thread that sends the
 * unsave call with the account's bearer token. On success it posts an UnsaveEvent on the app bus
 * and then tells the Callback; a 401 triggers a token refresh followed by a fresh execute with the
 * same callback, and other failures go straight to the Callback. Jackson maps the id under "id".
 */
package com.fennonor.reddit.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fennonor.reddit.App;
import com.fennonor.reddit.events.UnsaveEvent;
import com.fennonor.reddit.model.TokenResult;
import com.fennonor.reddit.model.UnsaveResponse;
import com.fennonor.reddit.rest.AuthenticatedCallback;
import com.fennonor.reddit.rest.RefreshCallback;
import com.fennonor.reddit.rest.RestSingleton;

import retrofit.RetrofitError;

public class UnsaveTask extends BaseNetworkTask {
    public final String type = "UnsaveTask";

    @JsonProperty("id")
    private String id;

    /**
     * No-argument constructor so Jackson can rebuild the task from its JSON form.
     */
    public UnsaveTask() { }

    /**
     * Leaves the inherited username null; CommonActions builds this form when nobody is signed in.
     */
    public UnsaveTask(String id) {
        this.id = id;
    }

    public UnsaveTask(String id, String username) {
        this.id = id;
        this.username = username;
    }

    @Override
    public void execute(final Callback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                RestSingleton.getInstance().getService().unsave(
                        "bearer " + App.getAccessTokenForUsername(username),
                        id,
                        new AuthenticatedCallback<UnsaveResponse>() {

                            @Override
                            public void failure(RetrofitError error) {
                                // A failure with no response, or with a status other than 401, is
                                // reported here; a 401 is not reported here and is only passed on
                                // to super.failure.
                                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                                    callback.onFailure();
                                }
                                super.failure(error);
                            }

                            @Override
                            public void onSuccess(UnsaveResponse unsaveResponse) {
                                App.bus.post(new UnsaveEvent(id));
                                callback.onSuccess();
                            }

                            @Override
                            public void refreshAuthentication() {
                                RestSingleton.getInstance().doRefreshAuthentication(App.getAccessTokenForUsername(username), App.getRefreshTokenForUsername(username), new RefreshCallback() {
                                    @Override
                                    public void onSuccess(TokenResult result) {
                                        // Retries from the start on a new thread, looking up the
                                        // access token for username again and reusing the same
                                        // callback.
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
        if (obj instanceof UnsaveTask) {
            UnsaveTask otherTask = (UnsaveTask) obj;
            // Two UnsaveTasks are equal when their ids are equal, and this side's id must be
            // non-null; any other object falls back to the base class equality.
            equal = this.type.getClass().equals(otherTask.type.getClass())
                    && this.id.equals(otherTask.id);
        } else {
            equal =  super.equals(obj);
        }
        return equal;
    }
}
