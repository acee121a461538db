package com.fennonor.reddit.view;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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
import com.fennonor.reddit.adapter.LinkAdapter;
import com.fennonor.reddit.adapter.SortAdapter;
import com.fennonor.reddit.events.BackButtonPressedWhenImageIsZoomedEvent;
import com.fennonor.reddit.events.SetActionBarTitleEvent;
import com.fennonor.reddit.events.SubredditChangedEvent;
import com.fennonor.reddit.events.ZoomImageEvent;
import com.fennonor.reddit.model.Listing;
import com.fennonor.reddit.model.Subreddit;
import com.fennonor.reddit.rest.PostsAfterEvent;
import com.fennonor.reddit.rest.RestSingleton;
import com.fennonor.reddit.screen.BaseScreenView;
import com.fennonor.reddit.screen.SubredditScreen;
import com.fennonor.reddit.utils.ContentUtils;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

/**
 * Posts of one subreddit, or of the front page. The sort order is picked in the action bar's list
 * navigation, and picking another one reloads the first page. Scrolling near the end appends the
 * next page.
 */
public class SubredditView extends ZoomProgressFrameLayout implements BaseScreenView {
    private static final String[] SORT_ORDERS = {"hot", "new", "rising", "top", "controversial"};

    private final SubredditScreen screen;
    private final RecyclerView mRecyclerView;
    private final LinkAdapter mLinkAdapter;
    private final SortAdapter mSortAdapter;
    private int mScrollPosition;
    private boolean isUnregistered;

    public SubredditView(final Context context, final SubredditScreen screen) {
        super(context);
        this.screen = screen;

        LayoutInflater.from(context).inflate(R.layout.links, this, true);
        mScrollPosition = screen.getScrollPosition();

        mRecyclerView = (RecyclerView) findViewById(android.R.id.list);
        mLinkAdapter = new LinkAdapter(screen);
        mRecyclerView.setAdapter(mLinkAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        EndlessScrollListener endlessScrollListener = new EndlessScrollListener(mRecyclerView, mLinkAdapter) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                mLinkAdapter.addLoadingView();
                RestSingleton.getInstance().getSubredditPostsAfter(screen.getSubredditName(), screen.getSortOrder(), mLinkAdapter.getLastItemId());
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

        // A previous list may have left the toolbar slid up.
        ((MyActivity) context).mToolbar.setTranslationY(0);

        mSortAdapter = new SortAdapter(context, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1,
                SORT_ORDERS, screen.getSubredditName());

        setupZoom();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isUnregistered = false;

        screen.takeView(this);
        App.bus.register(this);
        App.bus.post(new SubredditChangedEvent(screen.getSubredditName()));
        setTitle();

        RestSingleton.getInstance().getSubredditPosts(screen.getSubredditName(), screen.getSortOrder());
        if (!screen.getSubredditName().equals("Front Page") && screen.getSubreddit() == null) {
            RestSingleton.getInstance().getSubredditAbout(screen.getSubredditName());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterView();
    }

    /**
     * The title is hidden behind the list navigation, which shows the subreddit name above the
     * sort order. The activity resets the navigation mode while the drawer is open, so this runs
     * again when the drawer closes.
     */
    @Subscribe
    public void handleSetActionBarTitleEvent(SetActionBarTitleEvent event) {
        setTitle();
    }

    private void setTitle() {
        ActionBar actionBar = ((AppCompatActivity) getContext()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(mSortAdapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                // The spinner also reports the selection set below, which is the current order
                // and so reloads nothing.
                if (!SORT_ORDERS[itemPosition].equals(screen.getSortOrder())) {
                    screen.setSortOrder(SORT_ORDERS[itemPosition]);
                    screen.setFirstVisibleItemPosition(0);
                    screen.setOffsetY(0);
                    setContentShown(false);
                    RestSingleton.getInstance().getSubredditPosts(screen.getSubredditName(), screen.getSortOrder());
                }
                return true;
            }
        });
        actionBar.setSelectedNavigationItem(Arrays.asList(SORT_ORDERS).indexOf(screen.getSortOrder()));
    }

    /**
     * Only the listing fetched for this screen's subreddit is shown. The saved scroll state is
     * applied to it, which is the top of the list after a sort change.
     */
    @Subscribe
    public void handleListing(Listing listing) {
        if (screen.getSubredditName().equals(listing.subreddit)) {
            ContentUtils.purgeNsfwContent(listing.children);
            mLinkAdapter.setItems(listing.children);
            ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(screen.getFirstVisibleItemPosition(), (int) screen.getOffsetY());
            setContentShown(true);
        }
    }

    @Subscribe
    public void handlePostsAfterEvent(PostsAfterEvent event) {
        if (screen.getSubredditName().equals(event.subreddit)) {
            mLinkAdapter.removeLoadingView();
            ContentUtils.purgeNsfwContent(event.listing.children);
            mLinkAdapter.appendItems(event.listing.children);
        }
    }

    /**
     * The screen builds its subscribe or unsubscribe menu from the subreddit.
     */
    @Subscribe
    public void handleSubreddit(Subreddit subreddit) {
        screen.setSubreddit(subreddit);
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
     * Runs once. It restores the action bar and saves the scroll state to the screen; the offset
     * is measured from the bottom of the toolbar.
     */
    @Override
    public void unregisterView() {
        if (!isUnregistered) {
            isUnregistered = true;
            App.bus.unregister(this);

            ActionBar actionBar = ((AppCompatActivity) getContext()).getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            View firstVisibleView = layoutManager.findViewByPosition(firstVisiblePosition);
            Toolbar toolbar = ((MyActivity) getContext()).mToolbar;
            screen.setFirstVisibleItemPosition(firstVisiblePosition);
            screen.setOffsetY(firstVisibleView == null ? 0 : firstVisibleView.getTop() - (toolbar.getHeight() + toolbar.getTranslationY()));
            screen.setScrollPosition(mScrollPosition);

            screen.discardView(this);
        }
    }
}
