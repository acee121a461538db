/*
 * Shows a searchable subreddit list: a search field is inserted into the activity toolbar, each
 * edit is passed to the screen's searchForSubreddit, and results come back on the Otto bus as
 * SubredditListAvailableEvent objects. The exact-query result and the wildcard result (the query
 * plus "*") are merged before the SubredditAdapter receives them. The screen holds state across
 * attachments: onAttachedToWindow restores its saved items and scroll place or requests the list
 * anew, and unregisterView writes them back.
 */
package com.fennonor.reddit.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonor.reddit.App;
import com.fennonor.reddit.MyActivity;
import com.fennonor.reddit.R;
import com.fennonor.reddit.adapter.EndlessScrollListener;
import com.fennonor.reddit.adapter.SubredditAdapter;
import com.fennonor.reddit.events.SetActionBarTitleEvent;
import com.fennonor.reddit.model.Subreddit;
import com.fennonor.reddit.rest.RestSingleton;
import com.fennonor.reddit.rest.SubredditListAvailableEvent;
import com.fennonor.reddit.screen.AddSubredditScreen;
import com.fennonor.reddit.screen.BaseScreenView;
import com.fennonor.reddit.utils.AndroidUtils;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AddSubredditView extends ProgressFrameLayout implements BaseScreenView {

    private SubredditAdapter mSubredditAdapter;
    private RecyclerView mRecyclerView;
    private final AddSubredditScreen screen;
    /**
     * Latest exact-query event, kept until the matching wildcard event arrives.
     */
    private SubredditListAvailableEvent subredditsAvailable;
    /**
     * Latest event for the screen's query plus "*", held until the exact result for that query is
     * stored too.
     */
    private SubredditListAvailableEvent wildcardSubredditsAvailable;

    /**
     * Inflated without a parent and added to the shared toolbar, so unregisterView must remove it
     * again.
     */
    private final View searchView;
    private final AutoCompleteTextView toolbarSearchView;
    private final ImageView searchClearButton;

    private int mScrollPosition;

    private boolean isUnregistered;


    public AddSubredditView(final Context context, final AddSubredditScreen screen) {
        super(context);

        this.screen = screen;

        LayoutInflater.from(context).inflate(R.layout.subreddits, this, true);
        mScrollPosition = screen.getScrollPosition();


        mRecyclerView = (RecyclerView) findViewById(android.R.id.list);
        mSubredditAdapter = new SubredditAdapter();
        mRecyclerView.setAdapter(mSubredditAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The toolbar slides up by its own height, or back to zero, over 200 ms as the list
        // scrolls; onLoadMore is empty, so reaching the end requests nothing.
        EndlessScrollListener endlessScrollListener = new EndlessScrollListener(mRecyclerView, mSubredditAdapter) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Nothing happening here.
            }

            @Override
            public void onHideToolbar() {
                Toolbar toolbar = ((MyActivity) context).mToolbar;
                toolbar.animate().translationY(-1 * toolbar.getHeight()).setDuration(200).start();

            }

            @Override
            public void onShowToolbar() {
                Toolbar toolbar = ((MyActivity) context).mToolbar;
                toolbar.animate().translationY(0).setDuration(200).start();
            }

            @Override
            public void onScrollPositionChanged(int scrollPosition) {
                mScrollPosition = scrollPosition;
            }
        };


        endlessScrollListener.setScrollPosition(mScrollPosition);

        mRecyclerView.setOnScrollListener(endlessScrollListener);

        Toolbar toolbar = ((MyActivity) getContext()).mToolbar;
        // Starts with the toolbar fully shown, since a scroll listener may have left it translated
        // away.
        toolbar.setTranslationY(0);

        searchView = LayoutInflater.from(context).inflate(R.layout.search_view, null);
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        toolbar.addView(searchView, layoutParams);

        toolbarSearchView = (AutoCompleteTextView) searchView.findViewById(R.id.search_view);

        // Only the IME search action is consumed, clearing focus and hiding the keyboard; the
        // search itself already ran from the text watcher.
        toolbarSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if ( actionId == EditorInfo.IME_ACTION_SEARCH )
                {
                    toolbarSearchView.clearFocus();
                    AndroidUtils.hideKeyboard(getActivity());
                    handled = true;
                }

                return handled;
            }
        });

        searchClearButton = (ImageView) searchView.findViewById(R.id.search_clear);

        // Use a white cursor drawable in the search field
        try {
            // Sets TextView's private mCursorDrawableRes by reflection; any failure is ignored and
            // the default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(toolbarSearchView, R.drawable.edittext_whitecursor);
        } catch (Exception e) {
        }


        toolbarSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, clearing included, searches with the full current text; results
                // arrive later in handleSubredditListAvailableEvent.
                screen.searchForSubreddit(s.toString());
            }
        });


        searchClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarSearchView.getText().length() > 0) {
                    toolbarSearchView.setText("");
                }
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isUnregistered = false;

        screen.takeView(this);

        App.bus.register(this);

        // Saved items are reused and the list is scrolled back; otherwise a new request is sent,
        // and since its result comes as a bus event, registration above must already be done.
        if (screen.getItems() != null && screen.getItems().size() > 0) {
            mSubredditAdapter.setItems(screen.getItems());
            if (screen.getFirstVisibleItemPosition() > 0) {
                mRecyclerView.scrollToPosition(screen.getFirstVisibleItemPosition());

                LinearLayoutManager layoutManager = ((LinearLayoutManager) mRecyclerView.getLayoutManager());
                layoutManager.scrollToPositionWithOffset(screen.getFirstVisibleItemPosition(), (int) screen.getOffsetY());
            }
        } else {
            RestSingleton.getInstance().getSubreddits();
        }


        // Progress shows until setSubreddits fills an empty adapter.
        if (mSubredditAdapter.getItems() == null || mSubredditAdapter.getItems().size() == 0) {
            setContentShown(false);
        }

        if (mSubredditAdapter.getItems() != null && mSubredditAdapter.getItems().size() > 0) {
            setContentShown(true);
        }


        setTitle();

        ((MyActivity) getContext()).disableNavigationDrawerIndicator();

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // discardView sits outside unregisterView, so a direct unregisterView call saves state and
        // removes the search field while the screen still holds this view.
        screen.discardView(this);

        unregisterView();
    }

    /**
     * The isUnregistered flag makes sure the bus unregistration, state saving and search view
     * removal run only once per attach.
     */
    @Override
    public void unregisterView() {

        if (!isUnregistered) {
            isUnregistered = true;
            App.bus.unregister(this);

            ((MyActivity) getContext()).enableNavigationDrawerIndicator();

            AndroidUtils.hideKeyboard((Activity) getContext());

            screen.setItems(mSubredditAdapter.getItems());

            int firstVisiblePosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            screen.setFirstVisibleItemPosition(firstVisiblePosition);

            View firstVisibleView = mRecyclerView.getChildAt(0);
            int childPosition = mRecyclerView.getChildPosition(firstVisibleView);

            // Child 0 may not be the first visible item; with first visible position 12 and child
            // 0 at position 10, child index 2 is used.
            if (childPosition != firstVisiblePosition) {
                firstVisibleView = mRecyclerView.getChildAt(firstVisiblePosition - childPosition);
            }

            float offsetY = 0;

            Toolbar toolbar = ((MyActivity) getContext()).mToolbar;

            if (firstVisibleView != null) {
                // The offset is measured from the toolbar's visible bottom: a 56 px toolbar shown
                // with the item top at 80 gives 24, and the same toolbar hidden (translation -56)
                // gives 80; onAttachedToWindow feeds it to scrollToPositionWithOffset.
                offsetY = firstVisibleView.getTop() - (toolbar.getHeight() + toolbar.getTranslationY());

            }

            screen.setOffsetY(offsetY);

            screen.setScrollPosition(mScrollPosition);


            toolbar.removeView(searchView);
        }
    }

    @Subscribe
    public void handleSetActionBarTitleEvent(SetActionBarTitleEvent event) {
        setTitle();
    }

    /**
     * Blanks the title; it is reapplied whenever a SetActionBarTitleEvent is posted while this
     * view is registered.
     */
    private void setTitle() {
        ((AppCompatActivity) getContext()).getSupportActionBar().setTitle("");
    }

    @Subscribe
    public void handleSubredditListAvailableEvent(SubredditListAvailableEvent event) {

        // Results are shown only when both halves for the current query are stored: for query
        // "pics", the "pics" and "pics*" events may arrive in either order and the second triggers
        // setSubreddits. An empty query shows its exact result at once, and a later "*" event
        // refreshes it with the wildcard items added. Events for an older query match neither test
        // and are dropped.
        if (event.query.equals(screen.getQuery())) {
            subredditsAvailable = event;

                if (screen.getQuery().equals("")) {
                    setSubreddits();
                } else if (wildcardSubredditsAvailable != null && wildcardSubredditsAvailable.query.equals(screen.getQuery() + "*")) {
                    setSubreddits();
                }
        }
        if (event.query.equals(screen.getQuery() + "*")) {
            wildcardSubredditsAvailable = event;
            if (subredditsAvailable != null && subredditsAvailable.query.equals(screen.getQuery())) {
                setSubreddits();
            }
        }
    }

    /**
     * Callers invoke this only once subredditsAvailable holds the current query's event. Exact
     * matches come first, then wildcard matches not already present; removeAll edits the stored
     * wildcard event's own list, comparing items by equals. An IllegalStateException while
     * scrolling to the top or showing content is ignored.
     */
    private void setSubreddits() {
        List<Subreddit> subredditList = new ArrayList<>();
        subredditList.addAll(subredditsAvailable.subreddits);
        if (wildcardSubredditsAvailable != null && wildcardSubredditsAvailable.query.equals(screen.getQuery() + "*")) {
            wildcardSubredditsAvailable.subreddits.removeAll(subredditsAvailable.subreddits);
            subredditList.addAll(wildcardSubredditsAvailable.subreddits);
        }

        mSubredditAdapter.setItems(subredditList);
        try {
            mRecyclerView.scrollToPosition(0);
            setContentShownNoAnimation(true);
        } catch (IllegalStateException e) {
        }

    }
}
