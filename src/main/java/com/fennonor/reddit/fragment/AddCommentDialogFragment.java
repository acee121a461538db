package com.fennonor.reddit.fragment;

/**
 * Asks for a top-level comment on a link. The caller puts the link's fullname (t3_...) in the
 * arguments under "id"; the dialog, its empty-text check and the queued AddCommentTask are those
 * of AddReplyDialogFragment.
 */
public class AddCommentDialogFragment extends AddReplyDialogFragment {
}
