/*
 * Robolectric tests that start MyActivity on a route, interact with the resulting screen, and
 * check threads, comment sorting, collapsing and loading, custom tabs, the article WebView, image
 * zoom, video playback, imgur URLs and popup menus. The start, row, list, idle, layout, waitFor,
 * texts and current helpers, along with the server, controller and activity fields, come from
 * AppTest. Most thread tests begin with openThread and compare bodies() against S1. Tests that
 * restart the activity first destroy the current controller, and start or buildActivity then
 * reassign controller and activity.
 */
package com.fennonor.reddit;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.VideoView;

import com.fennonor.reddit.model.Link;
import com.fennonor.reddit.view.CreatePostView;
import com.fennonor.reddit.view.UserProfileView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Threads, links and media, each reached from MyActivity's start against the stub server.
 */
@Config(qualifiers = "w1080dp-h4000dp")
public class ThreadMediaTest extends AppTest {

    /**
     * Permalink of thread s1. A comment's permalink is this string followed by the comment id, for
     * example "c1" in the comment menu test.
     */
    private static final String PERMALINK = "http://www.reddit.com/r/askscience/comments/s1/why_is_the_sky_blue_/";
    /**
     * Expected comment bodies in the thread's default order, ending with the load-more stub row.
     * The sort, collapse and subtree tests build their expectations from indexes into this list.
     */
    private static final List<String> S1 = Arrays.asList("See also the article.",
            "It is Rayleigh scattering: short wavelengths scatter most.", "Then why is the sunset red?",
            "The light crosses more air at sunset, so the blue is scattered away.",
            "Violet scatters even more, our eyes just see it less.", "Good question! The table helps.", "Thanks!",
            "load more comments (3)");

    /** Runs animations and springs to their end. */
    private void settle() {
        // Moves the main looper's clock forward one second so delayed posted work such as
        // animations runs. Then idles and lays out so the RecyclerView binds its current state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
        layout();
    }

    /** The comment rows' bodies, in list order. */
    private List<String> bodies() {
        // Lays out first so the children reflect the adapter's latest data.
        layout();
        List<String> bodies = new ArrayList<>();
        // Starts at 1 because child 0 is the thread header. getChildCount counts only laid-out
        // rows, and the tall screen qualifier on the class gives room for every row.
        for (int i = 1; i < list().getChildCount(); i++) {
            // texts joins a row's text with " | ", so the last piece is the body. For example,
            // "bob · 16 points · 2 hours ago | See also the article." yields "See also the
            // article.".
            String[] texts = texts(list().getChildAt(i)).split(" \\| ");
            bodies.add(texts[texts.length - 1]);
        }
        return bodies;
    }

    private void clickBody(View commentRow) {
        ((TextSwitcher) commentRow.findViewById(R.id.comment_body)).getCurrentView().performClick();
        settle();
    }

    private int indent(String body) {
        // The width of the indentation spacer shows the nesting depth. Top-level comments have
        // width 0.
        return row(body).findViewById(R.id.comment_indentation).getLayoutParams().width;
    }

    /** askscience, then the s1 row clicked: its thread with every comment loaded. */
    private void openThread() {
        // Thread s1 is reached from its subreddit listing rather than opened by URL.
        start("/r/askscience");
        row("Why is the sky blue?").findViewById(R.id.link_layout).performClick();
        settle();
        // The stub is the thread's last row, so finding it confirms the comment list has been
        // bound through its end.
        row("load more comments");
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip. This fails if nothing has been copied yet.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so successive calls yield
        // successive launches and null once none remain.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void menu(int id) {
        // Runs the item on the most recently shown popup menu, then idles so any work it posts
        // completes.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test public void threadShowsMarkdownHeaderWithTableAndNestedCommentsWithBylines() {
        openThread();
        View header = list().getChildAt(0);
        assertEquals("Why is the sky blue?", ((TextView) header.findViewById(R.id.link_title)).getText().toString());
        LinearLayout selftext = (LinearLayout) header.findViewById(R.id.link_selftext_table);
        assertEquals(View.VISIBLE, selftext.getVisibility());
        TextView intro = (TextView) selftext.getChildAt(0);
        assertEquals("Light from the sun is scattered by the air. See Rayleigh scattering for details.", intro.getText().toString());
        URLSpan[] links = ((Spanned) intro.getText()).getSpans(0, intro.length(), URLSpan.class);
        // The expected link is the server's base URL followed by host and path.
        assertEquals(server.url() + "example.com/wiki/rayleigh", links[0].getURL());
        // The markdown table is the selftext's second child, and its cells are flattened row by
        // row.
        assertEquals("Colour | Wavelength (nm) | Blue | 450 | Red | 700", texts(selftext.getChildAt(1)));
        assertEquals("Short answer: blue light scatters more.", ((TextView) selftext.getChildAt(2)).getText().toString());

        assertEquals(S1, bodies());
        // The row text doubles as the failure message. The regex fixes the exact byline: author,
        // score and age.
        assertTrue(texts(row("See also")), texts(row("See also")).matches("bob · 16 points · 2 hours ago \\| See also the article\\."));
        // "\d+ hours?" accepts any hour count in singular or plural form.
        assertTrue(texts(row("sunset red")), texts(row("sunset red")).matches("carol · 12 points · \\d+ hours? ago \\| .*"));
        // Depth grows from the top-level comment (0) to its reply and then to the reply's reply.
        assertEquals(0, indent("It is Rayleigh"));
        assertTrue(indent("sunset red") > 0);
        assertTrue(indent("crosses more air") > indent("sunset red"));
    }

    @Test public void commentSortFromHeaderSpinnerReordersThread() {
        openThread();
        ((Spinner) list().getChildAt(0).findViewById(R.id.comment_sort_spinner)).setSelection(1);
        waitFor("top comments", () -> bodies().size() > 0 && bodies().get(0).startsWith("Good question"));
        // Worked order: S1 entries 5 and 6 move to the front, entries 1 to 4 follow, entry 0 comes
        // next, and the stub (entry 7) stays last.
        assertEquals(Arrays.asList(S1.get(5), S1.get(6), S1.get(1), S1.get(2), S1.get(3), S1.get(4), S1.get(0), S1.get(7)), bodies());
    }

    @Test public void collapsingACommentHidesItsRepliesAndExpandingShowsThem() {
        openThread();
        clickBody(row("It is Rayleigh"));
        // Collapsing entry 1 replaces it and its replies, entries 2 to 4, with a single "[hidden]"
        // row, so eight rows become five.
        assertEquals(Arrays.asList(S1.get(0), "[hidden]", S1.get(5), S1.get(6), S1.get(7)), bodies());
        clickBody(row("[hidden]"));
        assertEquals(S1, bodies());
    }

    @Test public void loadMoreReplacesTheStubWithItsComments() {
        openThread();
        // Clicking the stub body loads the comments behind it in place of the stub.
        clickBody(row("load more comments (3)"));
        row("Another hidden one.");
        // Skips the first seven bodies, S1 without the stub. The list grows from eight rows to
        // ten.
        List<String> more = bodies().subList(7, bodies().size());
        assertEquals(Arrays.asList("Hidden behind the more link.", "A reply under the hidden comment.", "Another hidden one."), more);
        assertTrue(indent("A reply under") > indent("Hidden behind"));
    }

    @Test public void singleCommentLinkShowsItsSubtreeThenFullComments() {
        // A route ending in a comment id shows only part of the thread. Here the part is S1
        // entries 1 to 3.
        start("/r/askscience/comments/s1/why_is_the_sky_blue_/c2");
        row("sunset red");
        assertEquals(S1.subList(1, 4), bodies());
        // In this view the header offers a button that reopens the whole thread.
        View full = list().getChildAt(0).findViewById(R.id.full_comments);
        assertEquals(View.VISIBLE, full.getVisibility());
        full.performClick();
        settle();
        row("load more comments");
        assertEquals(S1, bodies());
    }

    @Test public void linkOpensInCustomTabWhoseCommentsActionReturnsToThread() {
        // Registers a browser that handles http VIEW intents and a service answering the custom
        // tabs connection action. This gives the app a package able to show custom tabs.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        packages.addActivityIfNotPresent(browser);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        packages.addIntentFilterForActivity(browser, view);
        ComponentName tabs = new ComponentName("org.example.browser", "org.example.browser.Tabs");
        packages.addServiceIfNotPresent(tabs);
        packages.addIntentFilterForService(tabs, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));

        start(null);
        row("Solar output").findViewById(R.id.link_layout).performClick();
        // With that browser present, the link click launches a custom tab intent aimed at the
        // browser's package.
        Intent tab = started();
        assertEquals(server.url() + "example.com/news/solar-record", tab.getDataString());
        assertEquals("org.example.browser", tab.getPackage());
        // The tab's action button carries a PendingIntent. The shadow exposes the intent it wraps,
        // which reopens the comments.
        PendingIntent action = tab.getBundleExtra(CustomTabsIntent.EXTRA_ACTION_BUTTON_BUNDLE)
                .getParcelable(CustomTabsIntent.KEY_PENDING_INTENT);
        Intent comments = shadowOf(action).getSavedIntent();
        assertTrue(comments.getBooleanExtra("FromChromeCustomTab", false));

        // Mimics the tab firing its action: the current activity is torn down and a new MyActivity
        // is built from that intent.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MyActivity.class, comments).setup();
        activity = controller.get();
        row("Great news for the grid.");
        // Opened from a custom tab, Back finishes the activity instead of navigating within it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test public void articleViewShowsReadableTextTogglesAndOpensCommentsAndBrowser() {
        start(null);
        row("Solar output").findViewById(R.id.link_layout).performClick();
        settle();
        final WebView web = (WebView) activity.findViewById(R.id.content_container);
        // Readable text arrives asynchronously through loadDataWithBaseURL, so the test polls for
        // it.
        waitFor("readable text", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>Solar panels produced more power than ever this summer.</p>"));
        // The article's own title is text, not markup.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Solar output hits a record high &lt;Updated&gt;</h1>"));
        // The action bar title drops the trailing "<Updated>" part of the article's title.
        assertEquals("Solar output hits a record high", activity.getSupportActionBar().getTitle().toString());

        String url = server.url() + "example.com/news/solar-record";
        // Toggling readability loads the original page URL in the same WebView.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_toggle_readability));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_browser));
        assertEquals(url, started().getDataString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_view_comments));
        settle();
        row("Great news for the grid.");

        // A page the parser cannot read is loaded as it is.
        controller.pause().stop().destroy();
        // A /r/pics image link opens in the same content WebView.
        start("/r/pics");
        row("Morning over the mountain").findViewById(R.id.link_layout).performClick();
        settle();
        final WebView image = (WebView) activity.findViewById(R.id.content_container);
        // The image URL itself is loaded directly, polled until it appears.
        waitFor("page", () -> (server.url() + "i.redd.it/mountain.png").equals(shadowOf(image).getLastLoadedUrl()));
    }

    @Test public void tappedImageZoomsAndBackUnzooms() {
        start("/r/pics");
        View thumb = row("Morning over the mountain").findViewById(R.id.link_image);
        // Tapping a thumbnail shows the expanded image, hides the thumbnail and hides the action
        // bar.
        thumb.performClick();
        settle();
        View expanded = current().findViewById(R.id.expanded_image);
        assertEquals(View.VISIBLE, expanded.getVisibility());
        assertEquals(View.INVISIBLE, thumb.getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());

        // Back reverses the zoom and leaves the activity open.
        activity.onBackPressed();
        settle();
        assertEquals(View.INVISIBLE, expanded.getVisibility());
        assertEquals(View.VISIBLE, thumb.getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test public void gifvAndGfycatPlayTheirMp4InTheVideoView() {
        start("/r/pics");
        row("A spinning top").findViewById(R.id.link_image).performClick();
        idle();
        VideoView video = (VideoView) current().findViewById(R.id.video);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The gifv link plays the matching mp4 from the same host.
        assertEquals(server.url() + "i.imgur.com/Spin42.mp4", shadowOf(video).getVideoURIString());
        // A video that cannot be played takes its progress dialog away.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Sends the error callback directly, with a null player and MEDIA_ERROR_UNKNOWN.
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(progress.isShowing());
        activity.onBackPressed();
        // Back hides the video view.
        assertEquals(View.GONE, video.getVisibility());

        controller.pause().stop().destroy();
        start("/r/videos");
        row("Fox jumps").findViewById(R.id.link_image).performClick();
        final VideoView fox = (VideoView) current().findViewById(R.id.video);
        // The gfycat mp4 URL is resolved asynchronously, so the test polls for it.
        waitFor("gfycat mp4", () -> shadowOf(fox).getVideoURIString() != null);
        assertEquals(server.url() + "giant.gfycat.com/HappyFox.mp4", shadowOf(fox).getVideoURIString());
    }

    @Test public void imgurLinksKeepTheirImageIdAndGalleryPagesGiveNoImage() {
        Link link = new Link();
        link.url = "http://i.imgur.com/AbCdEfs.jpg";
        // A seven-character id keeps all its characters and gains "h". For example, "AbCdEfs"
        // becomes "AbCdEfsh".
        assertEquals("http://i.imgur.com/AbCdEfsh.jpg", link.getImageUrl(640));
        link.url = "http://i.imgur.com/AbCdEfGm.jpg";
        // With an eight-character id, the last character is swapped for "h". For example,
        // "AbCdEfGm" becomes "AbCdEfGh".
        assertEquals("http://i.imgur.com/AbCdEfGh.jpg", link.getImageUrl(640));
        link.url = "http://imgur.com/gallery/AbCdEfG";
        link.thumbnail = "http://b.thumbs.redditmedia.com/AbCdEfG.jpg";
        // A gallery page gives no direct image, so the thumbnail URL is returned.
        assertEquals(link.thumbnail, link.getImageUrlUncompressed());
    }

    @Test public void imgurAlbumListsItsImages() {
        start("/r/pics");
        // The row is an album once its images have arrived and a layout pass has bound it again.
        waitFor("album row", () -> {
            // Forces a new layout pass on each poll so the row can be bound again once the album
            // data is in.
            list().requestLayout();
            return row("Three shots").findViewById(R.id.link_album_layout) != null;
        });
        row("Three shots").findViewById(R.id.link_album_layout).performClick();
        settle();
        RecyclerView album = list();
        // The album's three images are laid out at the list's width.
        assertEquals(3, album.getAdapter().getItemCount());
        int width = album.getChildAt(2).getWidth();
        // Height scales from width by each image's proportions. For example, a width of 1080 gives
        // 1080 * 640 / 480 = 1440 for the tall third image and 1080 * 480 / 640 = 810 for the wide
        // first image.
        assertEquals(width * 640 / 480, album.getChildAt(2).getHeight());
        assertEquals(width * 480 / 640, album.getChildAt(0).getHeight());
    }

    @Test public void youtubeLinkPlaysStreamFromVideoInfoAndBackClosesIt() {
        start("/r/videos");
        row("How bridges are built").findViewById(R.id.link_layout).performClick();
        idle();
        // The player lives in the fragment tagged "MainFragment".
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("MainFragment");
        final VideoView video = (VideoView) fragment.getView().findViewById(R.id.video);
        waitFor("stream url", () -> shadowOf(video).getVideoURIString() != null);
        // The stream URL comes from the video info response, with its query kept.
        assertEquals(server.url() + "youtube.com/videoplayback/yt0video01-hd720.mp4?id=yt0video01&signature=22",
                shadowOf(video).getVideoURIString());

        activity.onBackPressed();
        idle();
        // Back removes the player fragment and leaves the activity running.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("MainFragment"));
        assertFalse(activity.isFinishing());
    }

    /** Checks the just opened menu of s1: share, copy URL, open in browser, then alice's profile. */
    private void checkPostMenu() {
        // The profile item's title names the post's author.
        assertEquals("alice's profile", ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_item_user_profile).getTitle().toString());
        menu(R.id.menu_item_share);
        // Sharing sends the permalink as text and the title as subject.
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(PERMALINK, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Why is the sky blue?", share.getStringExtra(Intent.EXTRA_SUBJECT));
        menu(R.id.menu_item_copy_url);
        assertEquals(PERMALINK, clipboard());
        // Copying a URL shows its own toast text.
        assertEquals(activity.getString(R.string.url_clipboard), ShadowToast.getTextOfLatestToast());
        menu(R.id.menu_item_browser);
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PERMALINK, browser.getDataString());
        menu(R.id.menu_item_user_profile);
        settle();
        // The profile opens in a UserProfileView, and "Thanks!" is one of alice's items.
        assertTrue(current() instanceof UserProfileView);
        row("Thanks!");
    }

    @Test public void postMenuSharesCopiesOpensAndShowsAuthor() {
        start("/r/askscience");
        // Opens the post menu from the listing row's overflow.
        row("Why is the sky blue?").findViewById(R.id.overflow).performClick();
        checkPostMenu();
    }

    @Test public void threadHeaderMenuSharesCopiesOpensAndShowsAuthor() {
        openThread();
        // Opens the same menu from the thread header's overflow.
        list().getChildAt(0).findViewById(R.id.overflow).performClick();
        checkPostMenu();
    }

    @Test public void commentMenuSharesCopiesOpensAndShowsAuthor() {
        openThread();
        row("It is Rayleigh").findViewById(R.id.comment_action).performClick();
        assertEquals("bob's profile", ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_item_user_profile).getTitle().toString());
        menu(R.id.menu_item_share);
        assertEquals(PERMALINK + "c1", started().getStringExtra(Intent.EXTRA_TEXT));
        menu(R.id.menu_item_copy_url);
        assertEquals(PERMALINK + "c1", clipboard());
        menu(R.id.menu_item_copy_text);
        // Copying text yields the comment's markdown source, not its rendered form.
        assertEquals("It is **Rayleigh scattering**: short wavelengths scatter most.", clipboard());
        // Copying text shows a different toast from copying a URL.
        assertEquals(activity.getString(R.string.clipboard), ShadowToast.getTextOfLatestToast());
        menu(R.id.menu_item_browser);
        assertEquals(PERMALINK + "c1", started().getDataString());
        menu(R.id.menu_item_user_profile);
        settle();
        assertTrue(current() instanceof UserProfileView);
        row("Source?");
    }

    @Test public void createPostAfterSignInShowsTheForm() {
        start("/r/askscience");
        row("Why is the sky blue?");
        // Creating a post while signed out opens the sign-in WebView first.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_create_post));
        settle();
        WebView web = (WebView) activity.findViewById(R.id.sign_in_webview);
        // The server approves the loaded authorization URL for alice and returns the redirect URL.
        // Passing that redirect to the WebViewClient completes sign-in.
        String redirect = server.authorize(shadowOf(web).getLastLoadedUrl(), "alice", true);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        waitFor("create-post form", () -> current() instanceof CreatePostView);
    }
}
