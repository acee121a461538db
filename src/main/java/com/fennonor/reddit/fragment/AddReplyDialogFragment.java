/*
 * Shows a dialog with a text box for replying to the item whose id is passed in the fragment
 * arguments under "id". On save with non-empty text it posts an AddCommentEvent on App.bus and
 * queues an AddCommentTask carrying the signed-in user's name; empty text only marks the field
 * with an error. createView runs inside onCreateDialog and sets replyEditText, which the save
 * handler reads later, so that call must stay in place.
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

import com.fennonor.reddit.App;
import com.fennonor.reddit.R;
import com.fennonor.reddit.events.AddCommentEvent;
import com.fennonor.reddit.tasks.AddCommentTask;
import com.fennonor.reddit.tasks.NetworkTaskQueue;
import com.fennonor.reddit.utils.AndroidUtils;

public class AddReplyDialogFragment extends DialogFragment {

    /**
     * Set by createView and read in the save click handler; it is null until onCreateDialog has
     * run.
     */
    private EditText replyEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.RedditTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

        // Set up the buttons
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                String replyBody = replyEditText.getText().toString();
                // An empty reply only sets an error on the field and posts nothing; text made only
                // of spaces still passes this check.
                if (replyBody == null || replyBody.length() == 0) {
                    replyEditText.setError(getResources().getString(R.string.type_a_reply));
                } else {
                    // The caller must put the parent id in the arguments under "id"; a missing key
                    // gives null here, which is then passed on.
                    String parentId = getArguments().getString("id");
                    // The bus event and the network task get the same body and parent id, so both
                    // see identical values.
                    App.bus.post(new AddCommentEvent(replyBody, parentId));
                    // App.getActiveSignIn() must return a sign-in here, since its username is read
                    // directly.
                    NetworkTaskQueue.getInstance().add(new AddCommentTask(replyBody, parentId, App.getActiveSignIn().username));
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
        // Tapping outside does not dismiss, so a half-typed reply is only dropped through Cancel
        // or the back key.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public View createView() {
        // Add an edit text
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent because the AlertDialog attaches it through setView.
        View view = inflater.inflate(R.layout.add_comment, null);

        replyEditText = (EditText) view.findViewById(R.id.comment);

        return view;
    }
}
