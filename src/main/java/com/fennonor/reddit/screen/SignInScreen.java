/*
 * Hosts the sign-in view and holds a pending network task or action handed in by the screen that
 * opened it. SubredditScreen, for instance, stores a SubscribeTask through setTask and a
 * GoToCreatePostTask through setAction. Its menu hooks add nothing.
 */
package com.fennonor.reddit.screen;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.fennonor.reddit.actions.BaseAction;
import com.fennonor.reddit.tasks.BaseNetworkTask;
import com.fennonor.reddit.view.SignInView;

public class SignInScreen extends Screen<SignInView> {
    /**
     * Stays null unless setTask was called; SubredditScreen.subscribe sets it when no one is
     * signed in.
     */
    private BaseNetworkTask task;
    /**
     * Stays null unless setAction was called; SubredditScreen.createPost sets it when no one is
     * signed in.
     */
    private BaseAction action;

    @Override
    public SignInView createView(Context context) {
        return new SignInView(context, this);
    }

    @Override
    public String getTrackingName() {
        return "Sign In";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void setTask(BaseNetworkTask task) {
        this.task = task;
    }

    public BaseNetworkTask getTask() {
        return task;
    }

    public void setAction(BaseAction action) {
        this.action = action;
    }

    public BaseAction getAction() {
        return action;
    }
}
