package com.fennonor.reddit.screen;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * Backstack marker pushed when a deep link comes back from a custom tab. MyActivity.onBackPressed
 * steps over it, so it is never made current and has no view.
 */
public class CustomTabScreen extends Screen<View> {

    @Override
    public View createView(Context context) {
        return null;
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
        return "Custom Tab";
    }
}
