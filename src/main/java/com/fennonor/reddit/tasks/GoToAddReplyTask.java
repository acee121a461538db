/*
 * Action that opens the reply dialog for the item with the given id, but only when the inherited
 * accessToken is set.
 */
package com.fennonor.reddit.tasks;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fennonor.reddit.actions.BaseAction;
import com.fennonor.reddit.fragment.AddReplyDialogFragment;

public class GoToAddReplyTask extends BaseAction {

    @JsonProperty("id")
    protected String id;

    public GoToAddReplyTask(String id, String accessToken) {
        this.id = id;
        this.accessToken = accessToken;
    }

    public GoToAddReplyTask(String id) {
        this.id = id;
    }

    public GoToAddReplyTask() {
    }

    @Override
    public void execute(AppCompatActivity fragmentActivity) {
        // With a null token the call does nothing; the id reaches the dialog through its arguments
        // bundle under "id".
        if(accessToken != null) {
            FragmentManager fm = fragmentActivity.getSupportFragmentManager();
            AddReplyDialogFragment replyDialog = new AddReplyDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            replyDialog.setArguments(bundle);
            replyDialog.show(fm, "fragment_reply");
        }
    }

}
