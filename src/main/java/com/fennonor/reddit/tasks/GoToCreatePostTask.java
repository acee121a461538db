package com.fennonor.reddit.tasks;

import android.support.v7.app.AppCompatActivity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fennonor.reddit.MyActivity;
import com.fennonor.reddit.actions.BaseAction;
import com.fennonor.reddit.screen.Backstack;
import com.fennonor.reddit.screen.CreatePostScreen;
import com.fennonor.reddit.screen.Direction;

/**
 * Opens the post-creation screen for subredditName.
 */
public class GoToCreatePostTask extends BaseAction {

    @JsonProperty("subredditName")
    private String subredditName;

    public GoToCreatePostTask(String subredditName, String accessToken) {
        this.subredditName = subredditName;
        this.accessToken = accessToken;
    }

    public GoToCreatePostTask(String subredditName) {
        this.subredditName = subredditName;
    }

    public GoToCreatePostTask() {
    }

    @Override
    public void execute(AppCompatActivity fragmentActivity) {
        // Nothing happens without an access token.
        if(accessToken != null) {
            CreatePostScreen createPostScreen = new CreatePostScreen(subredditName);
            ((MyActivity) fragmentActivity).setCurrentScreen(createPostScreen, Direction.FORWARD);
            Backstack.getInstance().addScreen(createPostScreen);
        }
    }

}
