/*
 * Queued action that saves an item by id for one account. execute sends the request from a new
 * thread. On success a SaveEvent with the id goes on App.bus and the queue is told, and other
 * errors report failure. A token refresh reruns the task with the same callback.
 */
package com.fennonor.reddit.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fennonor.reddit.App;
import com.fennonor.reddit.events.SaveEvent;
import com.fennonor.reddit.model.SaveResponse;
import com.fennonor.reddit.model.TokenResult;
import com.fennonor.reddit.rest.AuthenticatedCallback;
import com.fennonor.reddit.rest.RefreshCallback;
import com.fennonor.reddit.rest.RestSingleton;

import retrofit.RetrofitError;

public class SaveTask extends BaseNetworkTask {

    @JsonProperty("id")
    private String id;
    /**
     * Matches the "SaveTask" name registered in BaseNetworkTask, which is how Jackson restores
     * this class.
     */
    public final String type = "SaveTask";

    public SaveTask() {

    }

    /**
     * Leaves username unset; execute needs it to find the token, and setAccount supplies it and
     * queues the task.
     */
    public SaveTask(String id) {
        this.id = id;
    }

    public SaveTask(String id, String username) {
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
                RestSingleton.getInstance().getService().save("bearer " + App.getAccessTokenForUsername(username), id, new AuthenticatedCallback<SaveResponse>() {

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
                    public void onSuccess(SaveResponse saveResponse) {
                        // Listeners receive only the saved id, not the response body.
                        App.bus.post(new SaveEvent(id));
                        callback.onSuccess();
                    }

                    @Override
                    public void refreshAuthentication() {
                        // Requests new tokens with the stored pair; on success the save is sent
                        // again, on failure the queue is told the task failed.
                        RestSingleton.getInstance().doRefreshAuthentication(App.getAccessTokenForUsername(username), App.getRefreshTokenForUsername(username), new RefreshCallback() {
                            @Override
                            public void onSuccess(TokenResult tokenResult) {
                                SaveTask.this.execute(callback);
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
        if(other instanceof SaveTask) {
            SaveTask otherTask = (SaveTask) other;
            // Compares the type and id only, not the username; any other object falls back to
            // identity.
            return otherTask != null && type.equals(otherTask.type)
                    && id.equals(otherTask.id);
        }
        return super.equals(other);
    }
}
