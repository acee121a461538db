/*
 * Builds a SettingsView bound to this screen, adds no menu items and reports the tracking name
 * "Settings".
 */
package com.fennonor.reddit.screen;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.fennonor.reddit.view.SettingsView;

/**
 * The settings page; the values live in the preferences, not here.
 */
public class SettingsScreen extends Screen<SettingsView> {

    @Override
    public SettingsView createView(Context context) {
        // Each call makes a new SettingsView and hands it this screen.
        return new SettingsView(context, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false, since this screen adds no menu items to handle.
        return false;
    }

    @Override
    public String getTrackingName() {
        return "Settings";
    }
}
