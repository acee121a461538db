package com.fennonor.reddit.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows either a progress indicator or its content. The content is every child other than the
 * indicator and the empty text, so subclasses inflate it into this layout after the constructor
 * returns. It starts with the indicator shown and the content hidden.
 */
public class ProgressFrameLayout extends FrameLayout {
    private final ProgressBar mProgressView;
    private final TextView mEmptyView;
    private boolean mContentShown;

    public ProgressFrameLayout(Context context) {
        super(context);
        mProgressView = new ProgressBar(context);
        mEmptyView = new TextView(context);
        mEmptyView.setVisibility(View.GONE);
        addView(mProgressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(mEmptyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Content added while the indicator is shown stays hidden until setContentShown(true).
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child != mProgressView && child != mEmptyView && !mContentShown) {
            child.setVisibility(View.GONE);
        }
    }

    public void setContentShown(boolean shown) {
        setContentShown(shown, true);
    }

    public void setContentShownNoAnimation(boolean shown) {
        setContentShown(shown, false);
    }

    /**
     * The empty text shows in place of the content when no content has been added.
     */
    public void setEmptyText(CharSequence text) {
        mEmptyView.setText(text);
    }

    public Activity getActivity() {
        return (Activity) getContext();
    }

    private void setContentShown(boolean shown, boolean animate) {
        mContentShown = shown;
        boolean empty = getChildCount() == 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mProgressView) {
                setVisible(child, !shown, animate);
            } else if (child == mEmptyView) {
                setVisible(child, shown && empty, animate);
            } else {
                setVisible(child, shown, animate);
            }
        }
    }

    /**
     * Only a change of visibility is animated, with the platform's short fade.
     */
    private void setVisible(View view, boolean visible, boolean animate) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (view.getVisibility() != visibility) {
            if (animate) {
                view.startAnimation(AnimationUtils.loadAnimation(getContext(),
                        visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            }
            view.setVisibility(visibility);
        }
    }
}
