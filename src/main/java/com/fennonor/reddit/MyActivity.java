/*
 * Hosts the app's screens inside this activity: it picks the theme, builds the navigation drawer,
 * and shows one Screen at a time in a content frame, sliding views in or out as the user moves
 * along the shared Backstack. It registers on the app's event bus and handles posted results
 * (tokens, subreddit lists, votes, saves, listings and network errors) by rebuilding the drawer,
 * building the first screen or showing a short toast. Start-up is ordered: bus registration and
 * views come first, then sign-in data and the token or subreddit requests whose replies may build
 * the first screen. Subscriptions live in a local key-value store under the key "Subreddits",
 * which subscribe, unsubscribe and sign-out read or rewrite.
 */
package com.fennonor.reddit;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.mopub.common.MoPub;
import com.mopub.common.logging.MoPubLog;
import com.pixplicity.easyprefs.library.Prefs;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.fennonor.reddit.adapter.DrawerAdapter;
import com.fennonor.reddit.events.BackButtonPressedWhenImageIsZoomedEvent;
import com.fennonor.reddit.events.CloseDrawerEvent;
import com.fennonor.reddit.events.DefaultSubredditsEvent;
import com.fennonor.reddit.events.SaveEvent;
import com.fennonor.reddit.events.SetActionBarTitleEvent;
import com.fennonor.reddit.events.SubredditChangedEvent;
import com.fennonor.reddit.events.SubscribeEvent;
import com.fennonor.reddit.events.UnZoomImageEvent;
import com.fennonor.reddit.events.UnsaveEvent;
import com.fennonor.reddit.events.UnsubscribeEvent;
import com.fennonor.reddit.events.VoteEvent;
import com.fennonor.reddit.events.ZoomImageEvent;
import com.fennonor.reddit.model.AddCommentResponse;
import com.fennonor.reddit.model.ContextlessToken;
import com.fennonor.reddit.model.DrawerAccount;
import com.fennonor.reddit.model.DrawerItem;
import com.fennonor.reddit.model.DrawerSubreddit;
import com.fennonor.reddit.model.Link;
import com.fennonor.reddit.model.LinkThing;
import com.fennonor.reddit.model.Listing;
import com.fennonor.reddit.model.MySubredditListAvailableEvent;
import com.fennonor.reddit.model.MyUser;
import com.fennonor.reddit.model.Subreddit;
import com.fennonor.reddit.model.Thing;
import com.fennonor.reddit.rest.PostsAfterEvent;
import com.fennonor.reddit.rest.RestSingleton;
import com.fennonor.reddit.screen.Backstack;
import com.fennonor.reddit.screen.BaseScreenView;
import com.fennonor.reddit.screen.CommentScreen;
import com.fennonor.reddit.screen.CustomTabScreen;
import com.fennonor.reddit.screen.Direction;
import com.fennonor.reddit.screen.NetworkErrorScreen;
import com.fennonor.reddit.screen.Screen;
import com.fennonor.reddit.screen.SubredditScreen;
import com.fennonor.reddit.screen.UserProfileScreen;
import com.fennonor.reddit.tasks.NetworkTaskQueue;
import com.fennonor.reddit.utils.AndroidUtils;
import com.fennonor.reddit.view.ScrimInsetsFrameLayout;
import com.squareup.otto.Subscribe;
import com.squareup.phrase.Phrase;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import retrofit.RetrofitError;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Each Screen builds its own view, which setCurrentScreen puts into mContentFrame, while the
 * Backstack singleton keeps the order used by onBackPressed.
 */
public class MyActivity extends AppCompatActivity {
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private RecyclerView mDrawerRecyclerView;
    private DrawerAdapter mDrawerAdapter;
    private ScrimInsetsFrameLayout mScrimInsetsFrameLayout;
    private FrameLayout mContentFrame;
    public Toolbar mToolbar;
    /**
     * Drawer rows: one header row, three fixed menu rows, then "Front Page", "All" and one row per
     * subreddit; the index into this list is what the adapter highlights.
     */
    private List<DrawerItem> mDrawerItems;
    /**
     * Stays null until the first screen is built, and several handlers test it so that initScreen
     * builds the first screen only once.
     */
    private Screen mCurrentScreen;
    /**
     * Set and cleared by the zoom events; while true, the back button is forwarded to the zoomed
     * image instead of navigating.
     */
    private boolean isImageZoomed = false;

    @Override public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView inflate views; a missing
        // "Theme" pref counts as "Dark", and any value other than "Dark" or "AMOLED Black" gives
        // the light theme.
        if (Prefs.getString("Theme", "Dark").equals("Dark")) {
            setTheme(R.style.RedditTheme);
        } else if (Prefs.getString("Theme", "Dark").equals("AMOLED Black")) {
            setTheme(R.style.RedditThemeAMOLED);
        } else {
            setTheme(R.style.RedditThemeLight);
        }
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics(), new MoPub());
        MoPubLog.setSdkHandlerLevel(Level.SEVERE);
        setContentView(R.layout.main);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Registered before any request is sent below, so replies posted on the bus, such as the
        // token or subreddit lists, reach the @Subscribe handlers in this class.
        App.bus.register(this);

        mContentFrame = (FrameLayout) findViewById(R.id.content_frame);

        // On a fresh instance the list is null, so the drawer starts with the default subreddits
        // until a stored or fetched list replaces it.
        if (mDrawerItems == null) {
            initDrawerItems(App.getDefaultSubreddits());
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setStatusBarBackgroundColor(AndroidUtils
                .getColorFromAttribute(this, R.attr.status_bar));
        mDrawerRecyclerView = (RecyclerView) findViewById(R.id.left_drawer);
        // Top padding equal to the status bar height keeps the first drawer row from sitting under
        // the translucent status bar.
        mDrawerRecyclerView.setPadding(0, getStatusBarHeight(), 0, 0);
        mScrimInsetsFrameLayout = (ScrimInsetsFrameLayout) findViewById(R.id.scrimInsetsFrameLayout);
        mDrawerAdapter = new DrawerAdapter(this, mDrawerItems);
        mDrawerRecyclerView.setAdapter(mDrawerAdapter);
        mDrawerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mDrawerRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.drawer_open,
                R.string.drawer_close) {
            @Override public void onDrawerClosed(View view) {
                // Posting this lets whatever subscribes restore the screen's own title, which
                // onDrawerOpened replaced with the app name.
                App.bus.post(new SetActionBarTitleEvent());
            }

            @Override public void onDrawerOpened(View drawerView) {
                // Show the app name in the custom font while the drawer is open
                SpannableString title = new SpannableString(getResources().getString(R.string.app_name));
                CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), "Whitney-Medium.otf"));
                // The span covers the whole title, from index 0 to its length.
                title.setSpan(typefaceSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                getSupportActionBar().setTitle(title);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            }
        };
        // The toggle is both the drawer listener and the home-button handler, which is why
        // onPostCreate and onConfigurationChanged forward to it.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Loaded once the drawer and the content frame exist: for a signed-in user it posts the
        // stored subreddits, whose handler fills the drawer and builds the first screen.
        App.initUserSignInData();
        // Without an access token the drawer cannot be swiped open; handleContextlessToken unlocks
        // it once a token arrives.
        if (!App.hasAccessToken()) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Only creates the shared queue instance so it exists before requests run.
        NetworkTaskQueue.getInstance();

        // Three start paths. With no contextless token one is requested, and the screen is built
        // later in handleContextlessToken. With a token but no sign-in, the screen is built here.
        // When signed in, the stored subreddits' handler or else the block below builds it.
        // initScreen therefore runs at most once in onCreate.
        if (App.contextlessToken == null) {
            // get the contextless token
            RestSingleton.getInstance().getContextlessToken();
        } else if (App.getActiveSignIn() == null) {
            // user is not signed in
            initScreen();
        }

        if (App.getActiveSignIn() != null && mCurrentScreen == null) {
            // load the content screen
            initScreen();
        }

        if (App.getActiveSignIn() != null) {
            // load the user's subreddits once after 30 seconds
            final Handler hander = new Handler();
            // The runnable checks sign-in again because the user may have signed out during the 30
            // 000 ms (1000 * 30) delay.
            hander.postDelayed(new Runnable() {
                @Override public void run() {
                    if (App.getActiveSignIn() != null) {
                        RestSingleton.getInstance()
                                .getMySubreddits(App.getActiveSignIn().accessToken);
                    }
                }
            }, 1000 * 30);
        }
    }

    /**
     * Reads the platform dimension "status_bar_height"; if the resource id is 0 (not found) the
     * height is 0 and the drawer gets no top padding.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Builds a fresh list and stores it in mDrawerItems, replacing any earlier one; with two
     * default subreddits it holds 6 + 2 = 8 rows, the first being the sign-in row.
     */
    private List<DrawerItem> initDrawerItems(List<Subreddit> subreddits) {
        mDrawerItems = new ArrayList<>();
        mDrawerItems.add(new DrawerSignIn());
        mDrawerItems.add(new DrawerItem("Subreddits", R.drawable.ic_search_white_24dp));
        mDrawerItems.add(new DrawerItem("User", R.drawable.ic_person_white_24dp));
        mDrawerItems.add(new DrawerItem("Settings", R.drawable.ic_settings_white_24dp));
        mDrawerItems.add(new DrawerSubreddit("Front Page"));
        mDrawerItems.add(new DrawerSubreddit("All"));

        for (Subreddit subreddit : subreddits) {
            mDrawerItems.add(new DrawerSubreddit(subreddit.displayName));
        }
        return mDrawerItems;
    }

    /**
     * Chooses the first screen from the launch intent's URI path, pushes it onto the Backstack and
     * shows it without animation; any path that matches no form below falls through to "Front
     * Page".
     */
    private void initScreen() {
        // If we have a deep link, use the screen that is appropriate for the deep link
        if (getIntent().getData() != null) {
            // The custom-tab marker is pushed first so it sits beneath the real screen;
            // onBackPressed detects it and leaves the activity instead of showing it.
            if (getIntent().getBooleanExtra("FromChromeCustomTab", false)) {
                CustomTabScreen customTabScreen = new CustomTabScreen();
                Backstack.getInstance().addScreen(customTabScreen);
            }
            final List<String> pathSegments = getIntent().getData().getPathSegments();
            // Matching is case-insensitive on the first segment; for example "/r/pics" gives
            // segments ["r", "pics"] and opens that subreddit with no sort order set.
            if (pathSegments.size() > 0 && pathSegments.get(0).equalsIgnoreCase("r")) {
                if (pathSegments.size() == 2) {
                    SubredditScreen subredditScreen = new SubredditScreen(this, pathSegments.get(1));
                    Backstack.getInstance().addScreen(subredditScreen);
                    setCurrentScreen(subredditScreen, Direction.NONE);
                    return;
                }
                // With three segments the third picks the sort order, e.g. "/r/pics/top" sets
                // "top"; a third segment not listed here, such as "gilded", reaches the front-page
                // fallback.
                if (pathSegments.size() == 3 && pathSegments.get(2).equalsIgnoreCase("hot")) {
                    SubredditScreen subredditScreen = new SubredditScreen(this, pathSegments.get(1));
                    subredditScreen.setSortOrder("hot");
                    Backstack.getInstance().addScreen(subredditScreen);
                    setCurrentScreen(subredditScreen, Direction.NONE);
                    return;
                }
                if (pathSegments.size() == 3 && pathSegments.get(2).equalsIgnoreCase("new")) {
                    SubredditScreen subredditScreen = new SubredditScreen(this, pathSegments.get(1));
                    subredditScreen.setSortOrder("new");
                    Backstack.getInstance().addScreen(subredditScreen);
                    setCurrentScreen(subredditScreen, Direction.NONE);
                    return;
                }
                if (pathSegments.size() == 3 && pathSegments.get(2).equalsIgnoreCase("rising")) {
                    SubredditScreen subredditScreen = new SubredditScreen(this, pathSegments.get(1));
                    subredditScreen.setSortOrder("rising");
                    Backstack.getInstance().addScreen(subredditScreen);
                    setCurrentScreen(subredditScreen, Direction.NONE);
                    return;
                }
                if (pathSegments.size() == 3 && pathSegments.get(2).equalsIgnoreCase("top")) {
                    SubredditScreen subredditScreen = new SubredditScreen(this, pathSegments.get(1));
                    subredditScreen.setSortOrder("top");
                    Backstack.getInstance().addScreen(subredditScreen);
                    setCurrentScreen(subredditScreen, Direction.NONE);
                    return;
                }
                if (pathSegments.size() == 3 && pathSegments.get(2).equalsIgnoreCase("controversial")) {
                    SubredditScreen subredditScreen = new SubredditScreen(this, pathSegments.get(1));
                    subredditScreen.setSortOrder("controversial");
                    Backstack.getInstance().addScreen(subredditScreen);
                    setCurrentScreen(subredditScreen, Direction.NONE);
                    return;
                }
                // Six or more segments pass the comment post id from segment 3 and a comment id
                // from segment 5: "/r/pics/comments/abc/title/xyz" gives ("abc", "xyz").
                if (pathSegments.size() >= 6 && pathSegments.get(2).equalsIgnoreCase("comments")) {
                    CommentScreen commentScreen = new CommentScreen(pathSegments.get(3), this,
                            pathSegments.get(5));
                    Backstack.getInstance().addScreen(commentScreen);
                    setCurrentScreen(commentScreen, Direction.NONE);
                    return;
                }
                // Checked after the six-segment case, so four or five segments, like
                // "/r/pics/comments/abc/title", open only the post "abc".
                if (pathSegments.size() >= 4 && pathSegments.get(2).equalsIgnoreCase("comments")) {
                    CommentScreen commentScreen = new CommentScreen(pathSegments.get(3), this);
                    Backstack.getInstance().addScreen(commentScreen);
                    setCurrentScreen(commentScreen, Direction.NONE);
                    return;
                }
            } else if (pathSegments.size() >= 2 && (pathSegments.get(0).equalsIgnoreCase("u") || pathSegments
                    .get(0).equalsIgnoreCase("user"))) {
                UserProfileScreen userProfileScreen = new UserProfileScreen(pathSegments.get(1));
                Backstack.getInstance().addScreen(userProfileScreen);
                setCurrentScreen(userProfileScreen, Direction.NONE);
                return;
            }
        }
        SubredditScreen subredditScreen = new SubredditScreen(this, "Front Page");
        Backstack.getInstance().addScreen(subredditScreen);
        setCurrentScreen(subredditScreen, Direction.NONE);
    }

    /**
     * mCurrentScreen is switched first so later handlers and the options menu see the new screen
     * even while the old view is still animating out.
     */
    public void setCurrentScreen(Screen screen, Direction direction) {
        mCurrentScreen = screen;
        View screenView = screen.createView(this);
        screen.takeView(screenView);

        // Animation happens only when a view is already shown and a direction is given;
        // Direction.NONE, or an empty frame, swaps views at once in the else branch.
        if (mContentFrame.getChildCount() > 0 && direction != Direction.NONE) {
            // The frame holds one screen view at index 0, and it must be a BaseScreenView because
            // of the cast below.
            final View viewToRemove = mContentFrame.getChildAt(0);
            final View viewToAdd = screen.getView();

            // disable child views so we can't click and break the built in back button behavior
            setNotClickable(viewToRemove);

            /*
                Destroy up the view for the view we are navigating from so it has a chance to
                cleanup memory leaky stuff
             */
            ((BaseScreenView) viewToRemove).unregisterView();

            int width = AndroidUtils.getScreenWidth(this);
            AnimatorSet set = new AnimatorSet();

            // Forward slides the new view in from the right while the old one leaves to the left,
            // both over 300 ms; on a 1080 px wide screen the new view moves from 1080 to 0 and the
            // old one from 0 to -1080.
            if (direction == Direction.FORWARD) {
                viewToAdd.setTranslationX(width);
                set.playTogether(
                        ObjectAnimator.ofFloat(viewToRemove, "translationX", 0, -width)
                                .setDuration(300),
                        ObjectAnimator.ofFloat(viewToAdd, "translationX", width, 0)
                                .setDuration(300));
            } else if (direction == Direction.BACK) {
                // Back mirrors forward: the new view enters from -width and the old one leaves
                // toward +width.
                viewToAdd.setTranslationX(-width);
                set.playTogether(
                        ObjectAnimator.ofFloat(viewToRemove, "translationX", 0, width)
                                .setDuration(300),
                        ObjectAnimator.ofFloat(viewToAdd, "translationX", -width, 0)
                                .setDuration(300));
            }

            set.start();

            set.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {

                }

                @Override public void onAnimationEnd(Animator animation) {
                    // Removing the old view only when the animation ends keeps both views on
                    // screen while they slide, and leaves only the new one afterwards.
                    mContentFrame.removeView(viewToRemove);
                }

                @Override public void onAnimationCancel(Animator animation) {

                }

                @Override public void onAnimationRepeat(Animator animation) {

                }
            });

            // Added while the set runs, so the frame briefly holds two children until
            // onAnimationEnd removes the old view.
            mContentFrame.addView(viewToAdd);
        } else {
            mContentFrame.removeAllViews();
            mContentFrame.addView(screen.getView());
        }
        // Makes the framework call onCreateOptionsMenu again so the menu belongs to the new
        // screen.
        invalidateOptionsMenu();

        // Reports a screen view under the screen's tracking name to the default analytics tracker.
        App.getDefaultTracker().setScreenName(screen.getTrackingName());
        App.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Walks the view tree depth-first, turning off clicks on the view and every descendant; a null
     * view simply returns.
     */
    public void setNotClickable(View view) {
        if (view == null) {
            return;
        }

        view.setClickable(false);

        if (view instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) view;

            for (int i = 0; i < vg.getChildCount(); ++i) {
                setNotClickable(vg.getChildAt(i));
            }
        }
    }

    @Override public void onResume() {
        super.onResume();
    }

    /**
     * Registered once in onCreate, so the activity keeps its events across a pause and resume.
     */
    @Override public void onDestroy() {
        App.bus.unregister(this);
        super.onDestroy();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after the activity's state is restored puts the drawer indicator in line with
        // whether the drawer is open.
        mDrawerToggle.syncState();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // With the drawer icon showing, the home button opens or closes the drawer unless the
        // drawer is locked, as it is before a token exists.
        if (mDrawerToggle.isDrawerIndicatorEnabled()) {
            if (mDrawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                // Activate the navigation drawer toggle
                if (mDrawerToggle.onOptionsItemSelected(item)) {
                    return true;
                }
            }
            // Items the toggle does not take, such as a root screen's own menu, reach the screen
            if (mCurrentScreen != null) {
                // If no screen exists yet, the method falls to the final return and reports the
                // item as handled.
                return mCurrentScreen.onOptionsItemSelected(item);
            }
        } else {
            switch (item.getItemId()) {
                // When a screen has turned off the drawer icon via
                // disableNavigationDrawerIndicator, the home button acts as the back button.
                case android.R.id.home:
                    onBackPressed();
                    return true;
                default:
                    if (mCurrentScreen != null) {
                        return mCurrentScreen.onOptionsItemSelected(item);
                    }
                    return super.onOptionsItemSelected(item);
            }
        }

        return true;
    }

    @Subscribe public void handleCloseDrawerEvent(CloseDrawerEvent event) {
        // The ScrimInsetsFrameLayout is the drawer's child view, so it is the view passed to
        // close.
        mDrawerLayout.closeDrawer(mScrimInsetsFrameLayout);
    }

    @Subscribe public void handleZoomImageEvent(ZoomImageEvent event) {
        isImageZoomed = true;
    }

    @Subscribe public void handleUnZoomImageEvent(UnZoomImageEvent event) {
        isImageZoomed = false;
    }

    @Override public void onBackPressed() {
        // Back goes, in order, to a zoomed image, then the fragment back stack, then the app's own
        // Backstack, and finally to the default handling.
        if (isImageZoomed) {
            App.bus.post(new BackButtonPressedWhenImageIsZoomedEvent());
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                /*
                    Let the FragmentManager handle going backward in the backstack.
                 */
                super.onBackPressed();
            } else if (Backstack.getInstance().hasBack(mCurrentScreen)) {
                // goBack returns the screen beneath the current one on the Backstack.
                Screen screen = Backstack.getInstance().goBack(mCurrentScreen);

                if (screen instanceof CustomTabScreen) {
                    // the app is being returned from a custom tab.  we already have memory of where
                    // we are, so just go back some more.
                    screen = Backstack.getInstance().goBack(screen);
                    mCurrentScreen = screen;
                    super.onBackPressed();
                } else {
                    /*
                        We decided to handle going backwards ourselves.
                    */
                    setCurrentScreen(screen, Direction.BACK);
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Called by screens; while disabled, onOptionsItemSelected routes the home button to
     * onBackPressed.
     */
    public void disableNavigationDrawerIndicator() {
        mDrawerToggle.setDrawerIndicatorEnabled(false);
    }

    public void enableNavigationDrawerIndicator() {
        mDrawerToggle.setDrawerIndicatorEnabled(true);
    }

    /**
     * Highlights the first drawer row that is a subreddit row whose name equals the event's name
     * exactly; if none matches, the highlight is left as it was.
     */
    @Subscribe public void handleSubredditChangedEvent(SubredditChangedEvent event) {
        for (int i = 0; i < mDrawerItems.size(); i++) {
            DrawerItem item = mDrawerItems.get(i);
            if (item instanceof DrawerSubreddit && item.name.equals(event.subreddit)) {
                mDrawerAdapter.setCurrentPosition(i);
                mDrawerAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Rebuilds the drawer for a signed-in user, with the account row as the header instead of the
     * sign-in row, and hands the list to the current adapter.
     */
    @Subscribe public void handleMySubredditListAvailableEvent(MySubredditListAvailableEvent event) {
        mDrawerItems = new ArrayList<>();
        mDrawerItems.add(new DrawerAccount());
        mDrawerItems.add(new DrawerItem("Subreddits", R.drawable.ic_search_white_24dp));
        mDrawerItems.add(new DrawerItem("User", R.drawable.ic_person_white_24dp));
        mDrawerItems.add(new DrawerItem("Settings", R.drawable.ic_settings_white_24dp));
        mDrawerItems.add(new DrawerSubreddit("Front Page"));
        mDrawerItems.add(new DrawerSubreddit("All"));

        for (Subreddit subreddit : event.subreddits) {
            mDrawerItems.add(new DrawerSubreddit(subreddit.displayName));
        }

        mDrawerAdapter.setItems(mDrawerItems);

        // For a signed-in start this may be where the first screen is built, since the stored
        // subreddits are posted while onCreate runs.
        if (mCurrentScreen == null) {
            initScreen();
        }
    }

    /**
     * Reply to the default-subreddit request sent in handleContextlessToken; it rebuilds the list
     * with the sign-in header and swaps in a new adapter.
     */
    @Subscribe public void handleDefaultSubredditsEvent(DefaultSubredditsEvent event) {
        initDrawerItems(event.subreddits);
        mDrawerAdapter = new DrawerAdapter(this, mDrawerItems);
        mDrawerRecyclerView.setAdapter(mDrawerAdapter);
    }

    @Subscribe public void handleMyUser(MyUser user) {
        // Shows the welcome string with the user's name filled into its "name" placeholder.
        Toast.makeText(this, Phrase.from(App.context, R.string.welcome)
                .put("name", user.name)
                .format(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Updates the stored subscription list; if nothing is stored under "Subreddits", or the
     * subreddit is already in it, no change and no toast occur.
     */
    @Subscribe public void handleSubscribeEvent(SubscribeEvent subscribeEvent) {
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(App.context);

            if (snappydb.exists("Subreddits")) {
                MySubredditListAvailableEvent event = snappydb
                        .get("Subreddits", MySubredditListAvailableEvent.class);
                if (!event.subreddits.contains(subscribeEvent.subreddit)) {
                    event.subreddits.add(subscribeEvent.subreddit);
                    // The list is kept sorted, so the drawer rows built from it come out in sorted
                    // order.
                    Collections.sort(event.subreddits);
                    // Posting reaches handleMySubredditListAvailableEvent in this activity, which
                    // rebuilds the drawer from the new list; the same object is then written back
                    // to the store.
                    App.bus.post(event);
                    snappydb.put("Subreddits", event);

                    CharSequence confirmationMessage = Phrase
                            .from(this, R.string.subscribed_confirmation)
                            .put("subreddit", subscribeEvent.subreddit.displayName)
                            .format();
                    Toast.makeText(this, confirmationMessage, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        } finally {
            // The database is closed in finally whether the read, the write or the open itself
            // failed.
            App.closeDatabase(snappydb);
        }
        // Lets the current screen rebuild its menu, for example to show the subscription state it
        // now has.
        invalidateOptionsMenu();
    }

    @Subscribe public void handleUnsubscribeEvent(UnsubscribeEvent unsubscribeEvent) {
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(App.context);

            if (snappydb.exists("Subreddits")) {
                MySubredditListAvailableEvent event = snappydb
                        .get("Subreddits", MySubredditListAvailableEvent.class);
                // Unlike subscribe, there is no membership check: the list is posted, stored and
                // confirmed even if the subreddit was not in it.
                event.subreddits.remove(unsubscribeEvent.subreddit);
                App.bus.post(event);
                snappydb.put("Subreddits", event);

                CharSequence confirmationMessage = Phrase
                        .from(this, R.string.unsubscribed_confirmation)
                        .put("subreddit", unsubscribeEvent.subreddit.displayName)
                        .format();
                Toast.makeText(this, confirmationMessage, Toast.LENGTH_SHORT).show();
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        } finally {
            App.closeDatabase(snappydb);
        }
        invalidateOptionsMenu();
    }

    @Subscribe public void handleVoteEvent(VoteEvent event) {
        // Direction 1 is an upvote, -1 a downvote, and any other value, such as 0, is reported as
        // a cancelled vote.
        if (event.direction == 1) {
            Toast.makeText(this, getString(R.string.upvote_success), Toast.LENGTH_SHORT).show();
        } else if (event.direction == -1) {
            Toast.makeText(this, getString(R.string.downvote_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.vote_cancel_success), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Subscribe public void handleSaveEvent(SaveEvent event) {
        Toast.makeText(this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
    }

    @Subscribe public void handleUnsaveEvent(UnsaveEvent event) {
        Toast.makeText(this, getString(R.string.unsave_success), Toast.LENGTH_SHORT).show();
    }

    @Subscribe public void handleAddCommentResponse(AddCommentResponse event) {
        Toast.makeText(this, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
    }

    @Override protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the font library apply its typefaces to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Always returns true so the menu is shown, even empty before the first screen exists.
        if (mCurrentScreen != null) {
            mCurrentScreen.onCreateOptionsMenu(menu, getMenuInflater());
        }
        return true;
    }

    /**
     * For each link in the listing that has an album id, one album-image request is sent; other
     * children are skipped.
     */
    @Subscribe public void handleListing(Listing listing) {
        for (Thing thing : listing.children) {
            if (thing instanceof LinkThing) {
                Link link = ((LinkThing) thing).data;
                if (link.getImgurAlbumId() != null) {
                    RestSingleton.getInstance().getAlbumImages(link);
                }
            }
        }
    }

    @Subscribe public void handlePostsAfterEvent(PostsAfterEvent event) {
        // Later pages of posts go through the same album lookup as the first page.
        handleListing(event.listing);
    }

    /**
     * Order matters: the sign-in is removed and the stored subscriptions deleted before the drawer
     * is rebuilt from the defaults, and the Backstack is cleared before the new front page is
     * pushed so back cannot return to the signed-in screens.
     */
    public void signOut() {
        mDrawerLayout.closeDrawers();
        App.removeSignIn(App.getActiveSignIn());
        // The signed-out account's subscriptions no longer count as the app's.
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(App.context);
            snappydb.del("Subreddits");
        } catch (SnappydbException e) {
            e.printStackTrace();
        } finally {
            App.closeDatabase(snappydb);
        }

        initDrawerItems(App.getDefaultSubreddits());
        mDrawerAdapter = new DrawerAdapter(this, mDrawerItems);
        mDrawerRecyclerView.setAdapter(mDrawerAdapter);

        Backstack.getInstance().clear();
        SubredditScreen subredditScreen = new SubredditScreen(this, "Front Page");
        Backstack.getInstance().addScreen(subredditScreen);
        setCurrentScreen(subredditScreen, Direction.NONE);
        Toast.makeText(this, R.string.signed_out, Toast.LENGTH_SHORT).show();
    }

    @Subscribe public void handleContextlessToken(ContextlessToken token) {
        // The token is stored first so that the screen built next and the default-subreddit
        // request can use it.
        App.setContextlessToken(token);
        if (mCurrentScreen == null) {
            initScreen();
            RestSingleton.getInstance().getDefaultSubreddits();
        }
        // Unlocks the drawer that onCreate locked when there was no access token.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Subscribe public void handleNetworkError(RetrofitError error) {
        // Only connection failures switch screens; other errors posted on the bus are ignored
        // here.
        if (error.isNetworkError()) {
            // Skipping when the error screen is already shown keeps repeated failures from
            // rebuilding it each time.
            if (!(mCurrentScreen instanceof NetworkErrorScreen)) {
                NetworkErrorScreen networkErrorScreen = new NetworkErrorScreen();
                // The error screen is shown without being pushed onto the Backstack.
                setCurrentScreen(networkErrorScreen, Direction.NONE);
            }
        }
    }

    @Override public void onSaveInstanceState(Bundle savedInstanceState) {
        // Navigation state is kept by the Backstack itself rather than in the Bundle;
        // onRestoreInstanceState reads it back.
        Backstack.getInstance().save();
    }

    @Override public void onRestoreInstanceState(Bundle savedInstanceState) {
        Backstack.getInstance().restore();
    }
}
