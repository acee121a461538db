package com.fennonor.reddit.screen;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.fennonor.reddit.view.NetworkErrorView;

/**
 * Shown by MyActivity on a network failure without being pushed on the Backstack, so its retry
 * (back) returns to the screen that failed.
 */
public class NetworkErrorScreen extends Screen<NetworkErrorView> {

    @Override
    public NetworkErrorView createView(Context context) {
        return new NetworkErrorView(context, this);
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
        return "Network Error";
    }
}
