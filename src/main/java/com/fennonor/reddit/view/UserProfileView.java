/*
 * Shows a paged list of a user's overview. The constructor inflates the list and wires an
 * OverviewAdapter and an endless-scroll listener. Attaching registers on the bus and requests the
 * first page. The bus handlers then fill or extend the adapter, but only with results tagged for
 * this user. Scroll state moves between this view and UserProfileScreen: it is read from the
 * screen at construction and written back once, on detach.
 */
package com.fennonor.reddit.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import com.fennonor.reddit.App;
import com.fennonor.reddit.MyActivity;
import com.fennonor.reddit.R;
import com.fennonor.reddit.adapter.EndlessScrollListener;
import com.fennonor.reddit.adapter.OverviewAdapter;
import com.fennonor.reddit.events.BackButtonPressedWhenImageIsZoomedEvent;
import com.fennonor.reddit.events.SetActionBarTitleEvent;
import com.fennonor.reddit.events.ZoomImageEvent;
import com.fennonor.reddit.model.Listing;
import com.fennonor.reddit.rest.PostsAfterEvent;
import com.fennonor.reddit.rest.RestSingleton;
import com.fennonor.reddit.screen.BaseScreenView;
import com.fennonor.reddit.screen.UserProfileScreen;
import com.fennonor.reddit.utils.ContentUtils;
import com.squareup.otto.Subscribe;

/**
 * A user's comments and posts, mixed, in the screen's sort order. Scrolling near the end appends
 * the next page. RestSingleton tags the pages with "u/" + username.
 */
public class UserProfileView extends ZoomProgressFrameLayout implements BaseScreenView {
    private final UserProfileScreen screen;
    private final RecyclerView mRecyclerView;
    private final OverviewAdapter mOverviewAdapter;
    private int mScrollPosition;
    private boolean isUnregistered;

    public UserProfileView(final Context context, final UserProfileScreen screen) {
        super(context);
        this.screen = screen;

        LayoutInflater.from(context).inflate(R.layout.links, this, true);
        // Read before the listener is built, so setScrollPosition below can seed it.
        // onScrollPositionChanged keeps it current until unregisterView hands it back to the
        // screen.
        mScrollPosition = screen.getScrollPosition();

        mRecyclerView = (RecyclerView) findViewById(android.R.id.list);
        mOverviewAdapter = new OverviewAdapter(screen);
        mRecyclerView.setAdapter(mOverviewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The listener asks for no page until the first one has filled the adapter.
        EndlessScrollListener endlessScrollListener = new EndlessScrollListener(mRecyclerView, mOverviewAdapter) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The loading row goes in before the request is sent. handlePostsAfterEvent
                // removes it when a page tagged for this user arrives.
                mOverviewAdapter.addLoadingView();
                RestSingleton.getInstance().getUserOverviewAfter(screen.getUsername(), screen.getSortOrder(), mOverviewAdapter.getLastItemId());
            }

            @Override
            public void onHideToolbar() {
                Toolbar toolbar = ((MyActivity) context).mToolbar;
                // Slides the toolbar up by its own height over 200 ms. unregisterView takes this
                // translation into account when it computes the saved offset.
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

        // A previous list may have left the toolbar slid up.
        ((MyActivity) context).mToolbar.setTranslationY(0);

        setupZoom();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reset so that the one-shot guard in unregisterView works again if the same view is
        // attached after a detach.
        isUnregistered = false;

        screen.takeView(this);
        App.bus.register(this);
        setTitle();

        // The first page is requested on every attach. The content stays behind the progress
        // indicator until handleListing calls setContentShown(true).
        RestSingleton.getInstance().getUserOverview(screen.getUsername(), screen.getSortOrder());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterView();
    }

    @Subscribe
    public void handleSetActionBarTitleEvent(SetActionBarTitleEvent event) {
        setTitle();
    }

    private void setTitle() {
        ((MyActivity) getContext()).getSupportActionBar().setTitle(screen.getUsername());
    }

    /**
     * The saved scroll state is applied once the first page is in.
     */
    @Subscribe
    public void handleListing(Listing listing) {
        // Listings for every screen travel on the shared bus, so only those tagged "u/" plus this
        // username are taken. All others are ignored.
        if (("u/" + screen.getUsername()).equals(listing.subreddit)) {
            ContentUtils.purgeNsfwContent(listing.children);
            mOverviewAdapter.setItems(listing.children);
            ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(screen.getFirstVisibleItemPosition(), (int) screen.getOffsetY());
            setContentShown(true);
        }
    }

    @Subscribe
    public void handlePostsAfterEvent(PostsAfterEvent event) {
        if (("u/" + screen.getUsername()).equals(event.subreddit)) {
            mOverviewAdapter.removeLoadingView();
            ContentUtils.purgeNsfwContent(event.listing.children);
            mOverviewAdapter.appendItems(event.listing.children);
        }
    }

    @Override
    @Subscribe
    public void handleZoomImageEvent(ZoomImageEvent event) {
        useZoomImageEvent(event);
    }

    @Override
    @Subscribe
    public void handleBackButtonPressedWhenImageIsZoomedEvent(BackButtonPressedWhenImageIsZoomedEvent event) {
        unzoomImage();
    }

    /**
     * Runs once and saves the scroll state to the screen; the offset is measured from the bottom
     * of the toolbar.
     */
    @Override
    public void unregisterView() {
        if (!isUnregistered) {
            isUnregistered = true;
            // Being public, this method can run before onDetachedFromWindow calls it again. The
            // flag stops a second unregister, which Otto rejects for an object that is not
            // registered.
            App.bus.unregister(this);

            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            // Example: with a 56 px toolbar that is shown (translation 0) and the first visible
            // row's top at 80 px, the offset is 80 - 56 = 24. With the toolbar slid up
            // (translation -56), the same row gives 80. If no view is found, the offset is 0.
            // handleListing passes this value to scrollToPositionWithOffset.
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            View firstVisibleView = layoutManager.findViewByPosition(firstVisiblePosition);
            Toolbar toolbar = ((MyActivity) getContext()).mToolbar;
            screen.setFirstVisibleItemPosition(firstVisiblePosition);
            screen.setOffsetY(firstVisibleView == null ? 0 : firstVisibleView.getTop() - (toolbar.getHeight() + toolbar.getTranslationY()));
            screen.setScrollPosition(mScrollPosition);

            // The view is discarded only after the screen holds the saved position, offset and
            // scroll value.
            screen.discardView(this);
        }
    }
}
