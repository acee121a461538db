/*
 * Drives one subreddit's link list, starting with the "hot" sort order and storing scroll state
 * across views. The subreddit object arrives later through setSubreddit. Until then the screen
 * knows only the name, and the menu and subscribing depend on that. Subscribe, unsubscribe and
 * create-post either route through a SignInScreen or act directly, depending on whether App has an
 * active sign-in. Album, article, sidebar and create-post screens are pushed onto the shared
 * Backstack and shown with Direction.FORWARD.
 */
package com.fennonor.reddit.screen;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.fennonor.reddit.App;
import com.fennonor.reddit.MyActivity;
import com.fennonor.reddit.R;
import com.fennonor.reddit.customtabs.CustomTabActivityHelper;
import com.fennonor.reddit.model.ImgurAlbum;
import com.fennonor.reddit.model.Link;
import com.fennonor.reddit.model.Subreddit;
import com.fennonor.reddit.tasks.GoToCreatePostTask;
import com.fennonor.reddit.tasks.NetworkTaskQueue;
import com.fennonor.reddit.tasks.SubscribeTask;
import com.fennonor.reddit.tasks.UnsubscribeTask;
import com.fennonor.reddit.utils.AndroidUtils;
import com.fennonor.reddit.view.SubredditView;

import java.util.List;

public class SubredditScreen extends Screen<SubredditView> {

    /**
     * Fixed at construction; the literal "Front Page" makes onCreateOptionsMenu inflate no menu.
     */
    private final String subredditName;
    /**
     * Null until setSubreddit delivers the loaded subreddit.
     */
    private Subreddit subreddit;
    /**
     * Set when Subscribe is chosen before the subreddit has loaded; setSubreddit then clears it
     * and subscribes.
     */
    private boolean subscribeWhenSubredditIsReceived;
    private int firstVisibleItemPosition;
    private float offsetY;
    private int scrollPosition;
    private String sortOrder;

    public SubredditScreen(Context context, String subredditName) {
        this.subredditName = subredditName;
        this.sortOrder = "hot";
    }

    @Override
    public SubredditView createView(Context context) {
        return new SubredditView(context, this);
    }

    public String getSubredditName() {
        return subredditName;
    }

    public Subreddit getSubreddit() {
        return subreddit;
    }

    /**
     * Needs an attached view whose context is an Activity, because getContext is cast.
     * Invalidating the menu makes onCreateOptionsMenu run again, now with a subreddit, so a
     * subscribe or unsubscribe menu appears. The flag is reset before subscribe is called, so a
     * deferred request runs only once.
     */
    public void setSubreddit(Subreddit subreddit) {
        this.subreddit = subreddit;
        ((Activity) getContext()).invalidateOptionsMenu();
        if (subscribeWhenSubredditIsReceived) {
            subscribeWhenSubredditIsReceived = false;
            subscribe();
        }
    }

    /**
     * Opens the link in a custom tab whose action button relaunches MyActivity at the link's
     * permalink. Request code 1 with FLAG_CANCEL_CURRENT cancels any existing matching
     * PendingIntent first. If the helper uses its fallback, an ArticleScreen is pushed onto the
     * backstack and then shown.
     */
    public void handleClickForNormalLink(final Link link) {
        CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder();
        Intent intent = new Intent(getContext(), MyActivity.class);
        intent.setData(Uri.parse(link.permalink));
        intent.putExtra("FromChromeCustomTab", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        customTabsIntentBuilder.setActionButton(AndroidUtils.drawableToBitmap(getContext().getResources().getDrawable(R.drawable.ic_mode_comment_white_24dp)), getContext().getResources().getString(R.string.comments), pendingIntent);
        CustomTabActivityHelper.openCustomTab((Activity) getContext(),
                customTabsIntentBuilder, Uri.parse(link.url), new CustomTabActivityHelper.CustomTabFallback() {
                    @Override
                    public void openUri(Activity activity, Uri uri) {
                        ArticleScreen articleScreen = new ArticleScreen(link, getContext());
                        Backstack.getInstance().addScreen(articleScreen);
                        ((MyActivity) getContext()).setCurrentScreen(articleScreen, Direction.FORWARD);
                    }
                });
    }

    public void setFirstVisibleItemPosition(int firstVisibleItemPosition) {
        this.firstVisibleItemPosition = firstVisibleItemPosition;
    }

    public int getFirstVisibleItemPosition() {
        return firstVisibleItemPosition;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // No menu is inflated for "Front Page" or while the subreddit is null. A normal subreddit
        // therefore shows no menu until setSubreddit invalidates it.
        if (!getSubredditName().equals("Front Page")) {
            if (getSubreddit() != null) {
                List<Subreddit> subredditList = App.getMySubreddits();
                // Uses contains, and so Subreddit.equals, against App.getMySubreddits. A subreddit
                // not found there gets the subscribe menu, and one found gets the unsubscribe
                // menu.
                if (!subredditList.contains(getSubreddit())) {
                    inflater.inflate(R.menu.subreddit_menu_with_subscribe, menu);
                } else {
                    inflater.inflate(R.menu.subreddit_menu_with_unsubscribe, menu);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        if (item.getItemId() == R.id.menu_item_subscribe) {
            // With no subreddit loaded yet, the request is remembered and carried out by
            // setSubreddit.
            if (subreddit == null) {
                subscribeWhenSubredditIsReceived = true;
            } else {
                subscribe();
            }
            isHandled = true;
        } else if (item.getItemId() == R.id.menu_item_unsubscribe) {
            unsubscribe();
            isHandled = true;
        } else if (item.getItemId() == R.id.menu_item_create_post) {
            createPost();
            isHandled = true;
        } else if (item.getItemId() == R.id.menu_item_sidebar) {
            SidebarScreen sidebarScreen;
            // Uses the loaded subreddit when there is one, and otherwise falls back to just the
            // name.
            if (getSubreddit() != null) {
                sidebarScreen = new SidebarScreen(getSubreddit());
            } else {
                sidebarScreen = new SidebarScreen(getSubredditName());
            }
            ((MyActivity) getContext()).setCurrentScreen(sidebarScreen, Direction.FORWARD);
            Backstack.getInstance().addScreen(sidebarScreen);
            isHandled = true;
        } else {
            isHandled = false;
        }

        return isHandled;
    }

    private void createPost() {
        // Without a sign-in, a SignInScreen carrying a GoToCreatePostTask action is pushed and
        // shown. With a sign-in, CreatePostScreen is shown and then pushed.
        if (App.getActiveSignIn() == null) {
            final SignInScreen signInScreen = new SignInScreen();
            signInScreen.setAction(new GoToCreatePostTask(getSubredditName()));
            Backstack.getInstance().addScreen(signInScreen);
            ((MyActivity) getContext()).setCurrentScreen(signInScreen, Direction.FORWARD);
        } else {
            CreatePostScreen createPostScreen = new CreatePostScreen(getSubredditName());
            ((MyActivity) getContext()).setCurrentScreen(createPostScreen, Direction.FORWARD);
            Backstack.getInstance().addScreen(createPostScreen);
        }
    }

    private void subscribe() {
        if (App.getActiveSignIn() == null) {
            final SignInScreen signInScreen = new SignInScreen();
            // Built without a username, since no user is signed in yet; the other branch passes
            // the active username.
            signInScreen.setTask(new SubscribeTask(subreddit));
            Backstack.getInstance().addScreen(signInScreen);
            ((MyActivity) getContext()).setCurrentScreen(signInScreen, Direction.FORWARD);
        } else {
            // The task is queued on the shared NetworkTaskQueue rather than run here.
            NetworkTaskQueue.getInstance().add(new SubscribeTask(subreddit, App.getActiveSignIn().username));
        }
    }

    private void unsubscribe() {
        // Requires an active sign-in, because getActiveSignIn() is dereferenced for username
        // without a check.
        NetworkTaskQueue.getInstance().add(new UnsubscribeTask(subreddit, App.getActiveSignIn().username));
    }

    public void showAlbum(Link item, ImgurAlbum imgurAlbum) {
        // AlbumScreen gets its album from item.imgurAlbum.
        AlbumScreen albumScreen = new AlbumScreen(item, getContext());
        Backstack.getInstance().addScreen(albumScreen);
        ((MyActivity) getContext()).setCurrentScreen(albumScreen, Direction.FORWARD);
    }

    public String getSortOrder() {
        return sortOrder;
    }

    /**
     * Unlike CommentScreen.setSortOrder, this stores the value without comparing it or notifying
     * the view.
     */
    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public String getTrackingName() {
        return "Subreddit";
    }
}
