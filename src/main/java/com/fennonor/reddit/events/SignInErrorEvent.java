/*
 * Wraps a nested list of sign-in errors and turns it into a message string for display.
 */
package com.fennonor.reddit.events;

import com.fennonor.reddit.App;
import com.fennonor.reddit.R;

import java.util.ArrayList;

public class SignInErrorEvent {

    private final ArrayList<ArrayList<String>> errors;

    public SignInErrorEvent(ArrayList<ArrayList<String>> errors) {
        this.errors = errors;
    }

    @Override
    public String toString() {
        String result = null;

        try {
            // The message is the second entry of the first error; if errors is null, the caught
            // NullPointerException falls back to the app's generic localized sign-in error text.
            result = errors.get(0).get(1);
        } catch (NullPointerException e) {
            result = App.context.getString(R.string.signin_error);
        }

        return result;
    }
}
