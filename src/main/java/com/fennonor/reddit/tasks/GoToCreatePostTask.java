package com.fennonor.reddit.tasks;

import android.support.v7.app.AppCompatActivity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fennonor.reddit.actions.BaseAction;
import com.fennonor.reddit.screen.Backstack;
import com.fennonor.reddit.screen.CreatePostScreen;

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

    /**
     * Runs from SignInView.handleTokenResult, which goes back right after it. So the screen is not
     * shown here: the sign-in screen, the top of the backstack, is popped and the post-creation
     * screen put in its place, and that back then shows it.
     */
    @Override
    public void execute(AppCompatActivity fragmentActivity) {
        // Nothing happens without an access token.
        if(accessToken != null) {
            Backstack backstack = Backstack.getInstance();
            // goBack(null) returns the top unpopped; goBack(top) pops it.
            backstack.goBack(backstack.goBack(null));
            backstack.addScreen(new CreatePostScreen(subredditName));
        }
    }

}
