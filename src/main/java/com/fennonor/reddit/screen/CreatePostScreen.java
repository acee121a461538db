/*
 * Carries the name of the subreddit a post is created in, for CreatePostView to read. It adds no
 * menu items and handles none.
 */
package com.fennonor.reddit.screen;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.fennonor.reddit.view.CreatePostView;

public class CreatePostScreen extends Screen<CreatePostView> {
    private final String subredditName;

    /**
     * SubredditScreen.createPost passes its own subreddit name here when a user is signed in.
     */
    public CreatePostScreen(String subredditName) {
        this.subredditName = subredditName;
    }

    @Override
    public CreatePostView createView(Context context) {
        return new CreatePostView(context, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public String getSubredditName() {
        return subredditName;
    }

    @Override
    public String getTrackingName() {
        return "Create Post";
    }
}
