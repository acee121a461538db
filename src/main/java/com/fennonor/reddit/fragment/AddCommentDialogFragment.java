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

/**
 * Asks for a top-level comment on a link. The caller puts the link's fullname (t3_...) in the
 * arguments under "id".
 */
public class AddCommentDialogFragment extends DialogFragment {

    private EditText commentEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate so the style is set before onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, R.style.RedditTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                String commentBody = commentEditText.getText().toString();
                // An empty comment only sets an error on the field; nothing is posted or queued.
                if (commentBody.length() == 0) {
                    commentEditText.setError(getResources().getString(R.string.type_a_reply));
                } else {
                    String linkId = getArguments().getString("id");
                    App.bus.post(new AddCommentEvent(commentBody, linkId));
                    // Needs an active sign-in, because its username is read when Save is pressed.
                    NetworkTaskQueue.getInstance().add(new AddCommentTask(commentBody, linkId, App.getActiveSignIn().username));
                }
            }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .setView(createView());

        AndroidUtils.showKeyboard(getActivity());

        AlertDialog dialog = builder.create();
        // Outside taps don't dismiss, so a half-typed comment isn't lost by accident.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private View createView() {
        // Inflated without a parent because the AlertDialog attaches the view itself.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.add_comment, null);
        commentEditText = (EditText) view.findViewById(R.id.comment);
        return view;
    }
}
