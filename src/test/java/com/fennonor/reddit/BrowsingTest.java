/*
 * Drives MyActivity end to end under Robolectric against the stub server and checks what a user
 * would see after drawer taps, sort changes, scrolling, deep links, menu actions, settings changes
 * and back presses. The helpers read the screen through AppTest's layout and texts. screen and
 * shown take the first child of the content frame, and titles cuts each row's text down to its
 * title. assertServerOrder fetches the same listing straight from the stub server with the app's
 * anonymous token and compares it with those titles. Most steps end in settle, which runs the
 * delayed animation callbacks and then delivers service starts through idle. Every test calls
 * start first, because the helpers read the activity field that start sets.
 */
package com.fennonor.reddit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fennonor.reddit.adapter.DrawerAdapter;
import com.fennonor.reddit.rest.RestSingleton;
import com.fennonor.reddit.screen.Backstack;
import com.fennonor.reddit.tasks.NetworkTaskQueue;
import com.fennonor.reddit.utils.AndroidUtils;
import com.fennonor.reddit.view.NetworkErrorView;
import com.fennonor.reddit.view.SubredditView;
import com.fennonor.reddit.view.UserProfileView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browsing: the drawer, sorts, paging, deep links, profiles, sidebar, subscriptions, settings,
 * the network error screen and back.
 */
public class BrowsingTest extends AppTest {

    private DrawerLayout drawer() {
        return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    }

    /** Lets animations end (screen slides, the drawer's slide) and runs what they posted. */
    private void settle() {
        // Advancing the looper clock by 500 ms runs the delayed callbacks of screen slides and the
        // drawer animation; idle alone runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Lets the drawer finish its slide before the next check, so isDrawerOpen reflects where
        // the slide ended.
        drawer().computeScroll();
        // Idle comes last, so service starts requested by the callbacks that just ran are
        // delivered too.
        idle();
    }

    /** Opens the drawer and taps the row, once the drawer has it. */
    private void tapDrawerRow(final String name) {
        // drawerRow looks the text up with indexOf, so a row that is not bound yet gives -1, and
        // getChildAt(-1) returns null; that null is what this wait polls on.
        waitFor("drawer row " + name, () -> drawerRow(name) != null);
        // Opens without animation (false) so the row can be clicked at once; the tap closes the
        // drawer again, and settle lets that slide end.
        drawer().openDrawer(GravityCompat.START, false);
        drawerRow(name).performClick();
        settle();
    }

    /** Texts of the highlighted drawer rows. */
    private List<String> highlighted() {
        // Lays out the decor view first, so the drawer's RecyclerView has bound children to
        // inspect.
        layout();
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.left_drawer);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // A highlighted row is recognised by its view type, not by any colour: a row counts
            // when its holder's type equals the adapter's VIEW_TYPE_SELECTED.
            if (rows.getChildViewHolder(rows.getChildAt(i)).getItemViewType() == ((DrawerAdapter) rows.getAdapter()).VIEW_TYPE_SELECTED) {
                names.add(texts(rows.getChildAt(i)));
            }
        }
        return names;
    }

    /** The current screen's view, and every text it shows. */
    private View screen() {
        layout();
        // Reads the first child of the content frame, whereas AppTest.current reads the last; both
        // give the same view when the frame holds a single screen.
        return ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(0);
    }

    private String shown() {
        return texts(screen());
    }

    /** The titles of the rows on screen, without the icon that marks videos. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (String row : rows()) {
            // Row texts are joined with " | ", so segment 0 is the title; the pattern then strips
            // leading non-letters, e.g. "★ Sunrise | by someone" gives "Sunrise". A title that
            // starts with digits loses those digits too.
            titles.add(row.split(" \\| ")[0].replaceAll("^\\P{L}+", ""));
        }
        return titles;
    }

    /** The post titles the stub server lists for an API path such as /r/pics/top, less NSFW ones. */
    private List<String> serverTitles(String path) throws Exception {
        URLConnection connection = new URL(server.url() + "oauth.reddit.com" + path + "/.json?limit=100").openConnection();
        // Requires App.contextlessToken to be set already: called before the app has fetched its
        // anonymous token, this throws a NullPointerException instead of failing an assertion.
        connection.setRequestProperty("Authorization", "bearer " + App.contextlessToken.accessToken);
        List<String> titles = new ArrayList<>();
        for (JsonNode child : new ObjectMapper().readTree(connection.getInputStream()).path("data").path("children")) {
            // The app hides over_18 posts while the NSFW setting is off (see
            // nsfwSwitchesHideAndShowNsfwPosts), so they are left out of the expected order.
            if (!child.path("data").path("over_18").asBoolean()) {
                titles.add(child.path("data").path("title").asText());
            }
        }
        return titles;
    }

    /** Waits until the rows on screen are the first posts of the server's listing. */
    private void assertServerOrder(String path) throws Exception {
        // The expected listing is fetched once, outside the polling loop, so each poll only
        // re-reads the screen.
        final List<String> expected = serverTitles(path);
        waitFor(path + " order", () -> {
            List<String> titles = titles();
            // A prefix comparison, because only bound rows are on screen: with 8 rows shown, the 8
            // titles must equal server titles 0 to 7.
            return titles.equals(expected.subList(0, titles.size()));
        });
    }

    /** Brings the last row into view and drags the list, as a user reaching the end does. */
    private void scrollToEnd() {
        // The last adapter position is getItemCount() - 1; scrolling there and laying out binds
        // that row before the drag.
        list().scrollToPosition(list().getAdapter().getItemCount() - 1);
        layout();
        // The 100-pixel drag gives the list a scroll after the last row is bound, as a user's
        // swipe would.
        list().smoothScrollBy(0, 100);
    }

    private void restart(String path) {
        // The old activity is destroyed before the new one starts, so it leaves App.bus and cannot
        // react to the new activity's events.
        controller.pause().stop().destroy();
        // The backstack is a singleton that outlives the activity; clearing it makes the new
        // activity build its screen from the deep link alone.
        Backstack.getInstance().clear();
        start(path);
    }

    private void tapMenu(final int id) {
        // The toolbar menu is filled only after the screen loads, so the item is awaited;
        // performIdentifierAction with flags 0 runs its handler as a tap would.
        waitFor("menu item", () -> activity.mToolbar.getMenu().findItem(id) != null);
        activity.mToolbar.getMenu().performIdentifierAction(id, 0);
        settle();
    }

    @Test public void drawerOpensFrontPageAllAndSubredditWithItsRowHighlighted() throws Exception {
        start(null);
        assertServerOrder("/hot");
        tapDrawerRow("All");
        assertServerOrder("/r/all/hot");
        assertEquals("[All]", highlighted().toString());
        tapDrawerRow("pics");
        assertServerOrder("/r/pics/hot");
        assertEquals("[pics]", highlighted().toString());
        // Tapping a drawer row closes the drawer; after settle it must no longer be open.
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        tapDrawerRow("Front Page");
        assertServerOrder("/hot");
        assertEquals("[Front Page]", highlighted().toString());
    }

    @Test public void sortChosenInActionBarReloadsInThatOrder() throws Exception {
        start("/r/pics");
        rows();
        ActionBar actionBar = activity.getSupportActionBar();
        String[] sorts = {"hot", "new", "rising", "top", "controversial"};
        // Positions 1 and 3 of the sorts array select "new" and "top", which assumes the action
        // bar's navigation list uses the same order; the toolbar then reads e.g. "pics | new".
        for (int i : new int[] {1, 3}) {
            actionBar.setSelectedNavigationItem(i);
            layout();
            assertEquals("pics | " + sorts[i], texts(activity.mToolbar));
            assertServerOrder("/r/pics/" + sorts[i]);
        }
    }

    @Test public void scrollingToTheEndAppendsTheNextPage() throws Exception {
        start("/r/pics");
        rows();
        // The first page holds 25 items.
        assertEquals(25, list().getAdapter().getItemCount());
        scrollToEnd();
        // 33 is the first page of 25 plus the 8 further posts that the stub lists for r/pics; the
        // wait ends once the second page has been appended.
        waitFor("second page", () -> list().getAdapter().getItemCount() == 33);
        // Position 32 is the last of the 33 items; scrolling there binds it, since titles() reads
        // only bound rows.
        list().scrollToPosition(32);
        List<String> titles = titles();
        assertEquals(serverTitles("/r/pics/hot").get(32), titles.get(titles.size() - 1));
    }

    /** Each path takes its own branch of MyActivity.initScreen. */
    @Test public void deepLinksOpenTheirScreens() throws Exception {
        // Each entry gives a deep link path and then either the API path whose order the screen
        // must match, or for a comment thread a text that must show and one that must not, or for
        // a profile the expected action bar title. The gilded and wiki links are expected to fall
        // back to the front page.
        String[][] links = {
                {"/r/pics", "/r/pics/hot"}, {"/r/pics/hot", "/r/pics/hot"}, {"/r/pics/new", "/r/pics/new"},
                {"/r/pics/rising", "/r/pics/rising"}, {"/r/pics/top", "/r/pics/top"},
                {"/r/pics/controversial", "/r/pics/controversial"}, {"/r/pics/gilded", "/hot"}, {"/wiki/faq", "/hot"},
                {"/r/askscience/comments/s1", "load more comments (3)", "View all comments"}, {"/u/alice", "alice"}};
        // Starting once and waiting for rows ensures the anonymous token exists before any
        // restart, since serverTitles reads it.
        start(null);
        rows();
        for (String[] link : links) {
            restart(link[0]);
            // The kind of check follows from the expected value: a leading slash means a listing,
            // three entries a thread, anything else a profile.
            if (link[1].startsWith("/")) {
                assertServerOrder(link[1]);
            } else if (link.length == 3) {
                // The thread is expected to show its "load more comments (3)" row but no "View all
                // comments" link.
                waitFor(link[0], () -> shown().contains("Then why is the sunset red?"));
                assertTrue(link[0], shown().contains(link[1]));
                assertFalse(link[0], shown().contains(link[2]));
            } else {
                rows();
                assertTrue(screen() instanceof UserProfileView);
                assertEquals(link[1], activity.getSupportActionBar().getTitle().toString());
            }
        }
    }

    @Test public void userProfileOpensFromPostMenuAndUserDialog() {
        start("/r/pics");
        List<String> pics = rows();
        assertTrue(pics.get(0), pics.get(0).contains("by alice"));
        // The post's overflow button opens a popup, and picking its profile item opens the
        // author's profile screen.
        list().getChildAt(0).findViewById(R.id.overflow).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_item_user_profile, 0);
        settle();
        // alice's posts and her comments, and nobody else's
        waitFor("alice's comments", () -> shown().contains("alice · 3 points"));
        assertTrue(shown().contains("Morning over the mountain | 580 points"));
        for (String row : rows()) {
            assertTrue(row, row.contains("alice"));
        }
        // A holder that showed a link, rebound to a self post with an image, drops the link's zoom.
        RecyclerView.ViewHolder holder = list().getChildViewHolder(row("Morning over the mountain"));
        list().getAdapter().bindViewHolder(holder, list().getChildAdapterPosition(row("favourite build tool")));
        holder.itemView.findViewById(R.id.link_image).performClick();
        settle();
        assertTrue(activity.getSupportActionBar().isShowing());
        // The page after her last item is asked for; the data holds fewer than a page, so it is empty.
        int count = list().getAdapter().getItemCount();
        scrollToEnd();
        // Asserted without waiting, so the loading row must be added synchronously by the scroll.
        assertEquals(count + 1, list().getAdapter().getItemCount());
        waitFor("next page", () -> list().getAdapter().getItemCount() == count);

        tapDrawerRow("User");
        // The drawer's User row opens a dialog fragment tagged "user_profile", and its AlertDialog
        // gives access to the field and the buttons.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("user_profile")).getDialog();
        EditText name = (EditText) dialog.findViewById(R.id.username_edittext);
        // Confirming with an empty name must set the field's error and leave the current profile
        // on screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Enter a username", name.getError().toString());
        assertEquals("alice", activity.getSupportActionBar().getTitle().toString());

        tapDrawerRow("User");
        dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("user_profile")).getDialog();
        ((EditText) dialog.findViewById(R.id.username_edittext)).setText("bob");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        waitFor("bob's comments", () -> shown().contains("Storage is still the hard part."));
        assertEquals("bob", activity.getSupportActionBar().getTitle().toString());
    }

    @Test public void sidebarFromSubredditMenuShowsDescriptionAndBackReturns() {
        start(null);
        rows();
        tapDrawerRow("pics");
        tapMenu(R.id.menu_item_sidebar);
        // Robolectric's WebView shadow records the HTML passed to loadDataWithBaseURL, so the
        // sidebar's description can be read without rendering it.
        WebView webView = (WebView) screen().findViewById(R.id.content_container);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Post <strong>pictures</strong>"));
        // The drawer was opened, whose title the support toolbar keeps over Activity.setTitle.
        assertEquals("Sidebar", activity.getSupportActionBar().getTitle().toString());
        // On the sidebar the home item goes back to the subreddit; on a listing it toggles the
        // drawer instead (see backWalksTheBackStackAndDrawerOpensAndCloses).
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle();
        assertTrue(screen() instanceof SubredditView);
    }

    @Test public void subscribeAndUnsubscribeFromSubredditMenu() {
        start("/r/news");
        rows();
        // server.authorize plays the consent page and returns the redirect URL; the code is
        // everything after "code=", and getToken exchanges it without going through the sign-in
        // screen.
        String redirect = server.authorize("https://www.reddit.com/api/v1/authorize.compact?state=s1&redirect_uri=http://redirect.example", "alice", true);
        RestSingleton.getInstance().getToken(redirect.replaceAll(".*code=", ""), null);
        // programming is one of the stub account's subscriptions, so its drawer row shows once the
        // account's subreddits are loaded.
        waitFor("alice's subreddits", () -> drawerRow("programming") != null);

        tapMenu(R.id.menu_item_subscribe);
        waitFor("subscribed", () -> server.subscriptions("alice").contains("news") && drawerRow("news") != null);
        assertEquals("Subscribed to news", ShadowToast.getTextOfLatestToast());
        // Four is the account's three subscriptions (the count NetworkJobsTest's signIn waits for)
        // plus news.
        assertEquals(4, App.getMySubreddits().size());

        // Offline, the unsubscribe fails once and waits in the queue: the service stops.
        server.setDown(true);
        tapMenu(R.id.menu_item_unsubscribe);
        waitFor("error screen", () -> screen() instanceof NetworkErrorView);
        waitFor("service stopped", this::serviceStopped);
        server.setDown(false);
        // Retry is pressed only after the server is back up, so the list can reload before the
        // second unsubscribe.
        screen().findViewById(R.id.retry).performClick();
        settle();
        tapMenu(R.id.menu_item_unsubscribe);
        // The queue then holds the offline task and the new one: both run.
        waitFor("unsubscribed", () -> !server.subscriptions("alice").contains("news") && drawerRow("news") == null
                && NetworkTaskQueue.getInstance().size() == 0);
        assertEquals("Unsubscribed from news", ShadowToast.getTextOfLatestToast());
        assertEquals(3, App.getMySubreddits().size());
        // Once unsubscribed, the toolbar menu offers Subscribe again.
        assertNotNull(activity.mToolbar.getMenu().findItem(R.id.menu_item_subscribe));
    }

    /**
     * Each call flips one switch, then goes back so the previous screen reloads with the new
     * setting; calling it twice with the same id restores the original value.
     */
    private void toggleSetting(int id) {
        tapDrawerRow("Settings");
        screen().findViewById(id).performClick();
        activity.onBackPressed();
        settle();
    }

    @Test public void nsfwSwitchesHideAndShowNsfwPosts() {
        start("/r/nsfwpics");
        // With the default settings the NSFW subreddit's posts are hidden, so the only text on
        // screen is the empty message.
        waitFor("empty list", () -> shown().equals("Nothing here"));
        toggleSetting(R.id.show_nsfw_content);
        waitFor("nsfw post", () -> shown().contains("Late night shot"));
        // NSFW content is shown, but thumbnails are still off, so the post has no link_image view.
        assertNull(screen().findViewById(R.id.link_image));
        toggleSetting(R.id.show_nsfw_thumbnails);
        waitFor("nsfw thumbnail", () -> screen().findViewById(R.id.link_image) != null);
        toggleSetting(R.id.show_nsfw_content);
        waitFor("nsfw post hidden", () -> shown().equals("Nothing here"));
    }

    @Test public void themeChoiceRestartsActivityAndStaysAfterRestart() {
        start(null);
        rows();
        // The default theme's primary text colour is 0xFFEEEEEE; after the light theme is chosen
        // it must be 0xFF212121.
        assertEquals(0xFFEEEEEE, AndroidUtils.getColorFromAttribute(activity, R.attr.text_primary));
        tapDrawerRow("Settings");
        screen().findViewById(R.id.theme_setting).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_item_light, 0);
        // Choosing a theme starts MyActivity again with FLAG_ACTIVITY_CLEAR_TASK; Robolectric only
        // records that intent, so the test restarts the activity itself to check that the choice
        // was kept.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        restart(null);
        rows();
        assertEquals(0xFF212121, AndroidUtils.getColorFromAttribute(activity, R.attr.text_primary));
        tapDrawerRow("Settings");
        assertTrue(shown(), shown().endsWith("Theme | Light"));
    }

    @Test public void networkErrorScreenShowsAndRetryGoesBack() throws Exception {
        start("/r/pics");
        rows();
        server.setDown(true);
        // The tap is made while the server is down, so loading the news listing fails and the
        // error screen replaces it.
        tapDrawerRow("news");
        waitFor("error screen", () -> screen() instanceof NetworkErrorView);
        server.setDown(false);
        screen().findViewById(R.id.retry).performClick();
        settle();
        // Retry must load the listing that failed, in the server's order.
        assertServerOrder("/r/news/hot");
    }

    @Test public void backWalksTheBackStackAndDrawerOpensAndCloses() throws Exception {
        start("/r/askscience");
        rows();
        // On a listing the home item opens the drawer, and the action bar shows the app name while
        // the drawer is open.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle();
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        // Closing the drawer restores the subreddit title and sort in the toolbar.
        assertEquals("askscience | hot", texts(activity.mToolbar));

        list().getChildAt(0).findViewById(R.id.link_comments).performClick();
        settle();
        waitFor("comments", () -> shown().contains("Then why is the sunset red?"));
        // Back from the thread must return to the listing with the same order, without finishing
        // the activity.
        activity.onBackPressed();
        settle();
        assertServerOrder("/r/askscience/hot");
        assertFalse(activity.isFinishing());
        // Back on the last screen finishes the activity; isFinishing is read without settle, so
        // this happens synchronously.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
