/*
 * Serves as the base of every screen, a serializable holder paired with at most one view at a time
 * through takeView and discardView. Subclasses build that view in createView and supply the menu
 * hooks and a tracking name.
 */
package com.fennonor.reddit.screen;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.io.Serializable;

public abstract class Screen<T extends View> implements Serializable {

    private T view;

    public void takeView(T view) {
        this.view = view;
    }

    /**
     * Clears the held view whatever view is passed in.
     */
    public void discardView(T view) {
        this.view = null;
    }

    public T getView() {
        return view;
    }

    /**
     * Goes through the view, so it throws NullPointerException when no view is attached.
     */
    public Context getContext() {
        return getView().getContext();
    }

    public abstract T createView(Context context);
    public abstract void onCreateOptionsMenu(Menu menu, MenuInflater inflater);
    public abstract boolean onOptionsItemSelected(MenuItem item);
    public abstract String getTrackingName();

}
