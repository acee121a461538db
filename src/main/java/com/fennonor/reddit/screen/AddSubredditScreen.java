/*
 * Backs the add-subreddit view by starting subreddit searches for a typed query. It keeps the
 * query, the last result list and the list's scroll position on the screen rather than on
 * AddSubredditView. These values therefore outlive a discarded view and are still there for the
 * next view created for this screen. Its menu hooks add no items and handle none.
 */
package com.fennonor.reddit.screen;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.fennonor.reddit.model.Subreddit;
import com.fennonor.reddit.rest.RestSingleton;
import com.fennonor.reddit.view.AddSubredditView;

import java.util.List;

public class AddSubredditScreen extends Screen<AddSubredditView> {
    /**
     * Holds the last list passed to setItems; it is null until the first call.
     */
    private List<Subreddit> items;
    private int firstVisibleItemPosition;
    private float offsetY;
    private int scrollPosition;
    /**
     * Starts as an empty string, so getQuery never returns null, even before any search.
     */
    private String query = "";


    @Override
    public String getTrackingName() {
        return "Add Subreddit";
    }

    @Override
    public AddSubredditView createView(Context context) {
        return new AddSubredditView(context, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * query must be non-null because length() is called on it. A non-empty query sends two
     * searches, so "pics" requests both "pics" and "pics*". An empty query calls getSubreddits
     * instead of searching. The query is stored first so that getQuery matches the request just
     * sent.
     */
    public void searchForSubreddit(String query) {
        this.query = query;
        // Needs an attached view, because getView() returns null before takeView and after
        // discardView.
        getView().setContentShownNoAnimation(false);
        if (query.length() > 0) {
            RestSingleton.getInstance().searchSubreddits(query);
            RestSingleton.getInstance().searchSubreddits(query + "*");
        } else {
            RestSingleton.getInstance().getSubreddits();
        }
    }

    public void setItems(List<Subreddit> items) {
        this.items = items;
    }

    public List<Subreddit> getItems() {
        return items;
    }

    public void setFirstVisibleItemPosition(int firstVisibleItemPosition) {
        this.firstVisibleItemPosition = firstVisibleItemPosition;
    }

    public int getFirstVisibleItemPosition() {
        return firstVisibleItemPosition;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public String getQuery() {
        return query;
    }
}
