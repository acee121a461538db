/*
 * Asks for a username in a dialog and, on confirmation, opens that user's profile screen. A
 * non-empty name builds a UserProfileScreen, shows it on the hosting activity with Direction.NONE,
 * then records it on the shared Backstack singleton; an empty name only marks the field with an
 * error. createView runs during onCreateDialog and sets usernameEditText, which the click handler
 * reads later.
 */
package com.fennonor.reddit.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.fennonor.reddit.MyActivity;
import com.fennonor.reddit.R;
import com.fennonor.reddit.screen.Backstack;
import com.fennonor.reddit.screen.Direction;
import com.fennonor.reddit.screen.UserProfileScreen;
import com.fennonor.reddit.utils.AndroidUtils;

public class UserProfileDialogFragment extends DialogFragment {

    private EditText usernameEditText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

        // Set up the buttons
        builder.setPositiveButton("View Profile", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                String username = usernameEditText.getText().toString();
                // An empty name sets an error on the field and opens nothing; text made only of
                // spaces still passes and is used as the username.
                if (username == null || username.length() == 0) {
                    usernameEditText.setError(getResources().getString(R.string.enter_a_username));
                } else {
                    UserProfileScreen screen = new UserProfileScreen(username);
                    ((MyActivity) getActivity()).setCurrentScreen(screen, Direction.NONE);
                    // The same screen instance that is shown is the one pushed onto the back
                    // stack.
                    Backstack.getInstance().addScreen(screen);
                }
            }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // nothing
            }
        })
        .setView(createView());

        AndroidUtils.showKeyboard(getActivity());

        AlertDialog dialog = builder.create();
        // Outside taps do not dismiss, so the dialog closes only through its buttons or the back
        // key.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public View createView() {
        // Add an edit text
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent because the AlertDialog attaches it through setView.
        View view = inflater.inflate(R.layout.user_profile_dialog, null);

        usernameEditText = (EditText) view.findViewById(R.id.username_edittext);

        return view;
    }
}
