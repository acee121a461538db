/*
 * Action that opens the add-comment dialog for an item id, but only while it holds an access
 * token.
 */
package com.fennonor.reddit.actions;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fennonor.reddit.fragment.AddCommentDialogFragment;

public class GoToAddCommentTask extends BaseAction {

    @JsonProperty("id")
    protected String id;

    public GoToAddCommentTask(String id, String accessToken){
        this.id = id;
        this.accessToken = accessToken;
    }

    public GoToAddCommentTask (String id){
        this.id = id;
    }
    /**
     * The no-argument constructor lets Jackson create the object before it fills the annotated
     * fields.
     */
    public GoToAddCommentTask(){

    }

    @Override
    public void execute(AppCompatActivity activity) {
        // Does nothing when no token was set, for example after the single-argument constructor
        // with no later setAccount.
        if(accessToken != null) {
            FragmentManager fm = activity.getSupportFragmentManager();

            AddCommentDialogFragment replyDialog = new AddCommentDialogFragment();

            Bundle bundle = new Bundle();
            // The dialog gets the id under the "id" key, and the dialog is shown with the tag
            // "fragment_reply".
            bundle.putString("id", id);
            replyDialog.setArguments(bundle);

            replyDialog.show(fm, "fragment_reply");
        }
    }
}
