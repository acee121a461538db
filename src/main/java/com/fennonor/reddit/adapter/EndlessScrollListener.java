/*
 * Watches a RecyclerView with a LinearLayoutManager, requests further pages as the end of the list
 * nears, and decides when a toolbar should hide. onScrolled keeps a running vertical offset and
 * sets the hide flag. onScrollStateChanged runs when the scroll state changes, checks whether a
 * load finished or should start, and then reports hide or show from that flag. Subclasses supply
 * the four callbacks.
 */
package com.fennonor.reddit.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * A load is requested once the number of rows from the last visible one to the end is at or
     * below this value.
     */
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * Starts true so nothing is requested until the first batch of items arrives.
     */
    private boolean loading = true;
    private int startingPageIndex = 0;
    private final RecyclerView mRecyclerView;
    private final RecyclerView.Adapter mAdapter;
    private final int SCROLL_STATE_IDLE = 0;

    private int mActionBarSize;

    boolean hideToolBar = false;

    private int scrollPosition = 0;

    public EndlessScrollListener(RecyclerView recyclerView, RecyclerView.Adapter adapter) {

        mRecyclerView = recyclerView;
        mAdapter = adapter;
        init(recyclerView.getContext());
    }

    public EndlessScrollListener(RecyclerView recyclerView, RecyclerView.Adapter adapter, int visibleThreshold) {

        mRecyclerView = recyclerView;
        mAdapter = adapter;
        this.visibleThreshold = visibleThreshold;
        init(recyclerView.getContext());
    }

    public EndlessScrollListener(RecyclerView recyclerView, RecyclerView.Adapter adapter, int visibleThreshold, int startPage) {

        mRecyclerView = recyclerView;
        mAdapter = adapter;
        this.visibleThreshold = visibleThreshold;
        startingPageIndex = startPage;
        currentPage = startPage;
        init(recyclerView.getContext());
    }

    public void init(Context context) {

        int[] attributes = {android.R.attr.actionBarSize};

        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attributes);

        // Falls back to 0 when the theme defines no actionBarSize, so any downward move over 5 px
        // can then hide the toolbar.
        mActionBarSize = (int) styledAttributes.getDimension(0, 0);

        // avoid memory leaks!
        styledAttributes.recycle();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = mAdapter.getItemCount();

        // If the total item count has dropped, assume the list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotalItemCount) {
            // Paging restarts from the first page, and an emptied list also waits again for its
            // first batch.
            currentPage = this.startingPageIndex;
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }

        // If it is loading and new items have arrived, the load has finished.
        // If it isn't loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (loading && (totalItemCount > previousTotalItemCount + 1)) {
            // The load counts as finished only when the list grows by more than one row. Example:
            // with a previous count of 25, a count of 26 keeps loading, while 50 ends the load and
            // advances the page.
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }

        if (!loading && (totalItemCount - lastVisibleItemPosition) <= visibleThreshold) {

            // Example: with 50 rows and row 46 last visible, 4 rows remain, which is within the
            // default threshold of 5, so page currentPage + 1 is requested.
            onLoadMore(currentPage + 1, totalItemCount);

            loading = true;
        }

        if (hideToolBar) {
            onHideToolbar();
        } else {
            onShowToolbar();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        // Running offset summed from dy values; setScrollPosition can overwrite it.
        scrollPosition += dy;
        onScrollPositionChanged(scrollPosition);
        // Hides only on a downward move of more than 5 px once past one action bar height, and
        // shows on any upward move of more than 5 px; smaller moves keep the flag.
        if (dy > 5 && scrollPosition > mActionBarSize) {
            hideToolBar = true;
        } else if (dy < -5) {
            hideToolBar = false;
        }
    }

    public void setScrollPosition(int scrollPosition) {

        this.scrollPosition = scrollPosition;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    public abstract void onHideToolbar();

    public abstract void onShowToolbar();

    public abstract void onScrollPositionChanged(int scrollPosition);
}
