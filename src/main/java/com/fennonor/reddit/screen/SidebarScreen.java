/*
 * Holds a subreddit's name, which is final, and optionally the Subreddit itself, which SidebarView
 * gets through this screen's getter and setter.
 */
package com.fennonor.reddit.screen;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.fennonor.reddit.model.Subreddit;
import com.fennonor.reddit.view.SidebarView;

/**
 * A subreddit's description. When only the name is given, SidebarView fetches the subreddit and
 * stores it here.
 */
public class SidebarScreen extends Screen<SidebarView> {
    private final String subredditName;
    /**
     * Null after the name-only constructor until setSubreddit is called.
     */
    private Subreddit subreddit;

    public SidebarScreen(Subreddit subreddit) {
        this.subreddit = subreddit;
        // subreddit must not be null here, or reading displayName throws a NullPointerException.
        this.subredditName = subreddit.displayName;
    }

    public SidebarScreen(String subredditName) {
        // Leaves subreddit null, so getSubreddit returns null until it is set.
        this.subredditName = subredditName;
    }

    @Override
    public SidebarView createView(Context context) {
        return new SidebarView(context, this);
    }

    public String getSubredditName() {
        return subredditName;
    }

    public Subreddit getSubreddit() {
        return subreddit;
    }

    public void setSubreddit(Subreddit subreddit) {
        // Replaces the subreddit but never changes subredditName, so the two can differ.
        this.subreddit = subreddit;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public String getTrackingName() {
        return "Sidebar";
    }
}
