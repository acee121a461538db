/*
 * Signs a stub account in through the sign-in WebView and checks the account tasks that the app
 * queues and runs in its network service: votes, saves, comments, posts, token refresh, and runs
 * with the stub server down. Sign-in is played by hand: openSignIn waits for the anonymous token
 * and opens the sign-in screen; signIn then has the stub server authorize the URL the WebView
 * loaded, hands the returned redirect to the page's WebViewClient, and waits until the drawer
 * shows the account. Account actions are checked through done, which waits for the task's toast
 * and an empty NetworkTaskQueue, then clears the toast so a later done cannot match a stale one.
 * The last test calls MockRedditService directly and starts no activity.
 */
package com.fennonor.reddit;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fennonor.reddit.model.Comment;
import com.fennonor.reddit.model.CommentItem;
import com.fennonor.reddit.model.ListingThing;
import com.fennonor.reddit.model.LinkThing;
import com.fennonor.reddit.rest.MockRedditService;
import com.fennonor.reddit.screen.Backstack;
import com.fennonor.reddit.tasks.NetworkTaskQueue;
import com.fennonor.reddit.utils.Translater;
import com.fennonor.reddit.view.CreatePostView;
import com.fennonor.reddit.view.NetworkErrorView;
import com.fennonor.reddit.view.SignInView;
import com.securepreferences.SecurePreferences;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Network: tokens, sign-in and out, the queued account tasks (vote, save, subscribe,
 * comment, submit), more comments, subreddit search, network failure and the offline service.
 */
public class NetworkJobsTest extends AppTest {

    /** Lets screen slides end, then returns the view of the current screen. */
    private View screen() {
        // One second of looper time lets a screen slide finish, so current(), the last child of
        // the content frame, is the new screen and not the one leaving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return current();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the toast shows and the task queue is empty, then forgets the toast. */
    private void done(final String toast) {
        waitFor(toast, () -> toast.equals(toast()) && NetworkTaskQueue.getInstance().size() == 0);
        // Resetting the toast lets the same text, such as "Upvoted" twice in a row, be waited for
        // again.
        ShadowToast.reset();
    }

    /** Opens the popup menu of anchor and picks item. */
    private void choose(View anchor, int item) {
        // The click must open the anchor's popup, so that getLatestPopupMenu returns it and not an
        // older menu.
        anchor.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    /** Opens the sign-in page from the drawer's first row. */
    private WebView openSignIn() {
        // The sign-in row is tapped only once the anonymous token exists.
        waitFor("token", () -> App.contextlessToken != null);
        drawerRow("Sign In").performClick();
        return signInPage();
    }

    private WebView signInPage() {
        View page = screen();
        // String.valueOf(page) is used as the message, so a failure names the screen that was
        // actually shown, or null.
        assertTrue(String.valueOf(page), page instanceof SignInView);
        return (WebView) page.findViewById(R.id.sign_in_webview);
    }

    /** Hands the redirect the browser would follow to the sign-in page's client. */
    private void redirect(WebView web, String url) {
        // shouldOverrideUrlLoading returning true means the app's client took the redirect itself
        // instead of letting the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    /** Plays the browser: alice allows the app on the page the WebView loaded. */
    private void signIn(WebView web) {
        // authorize with true grants access for the stub account and returns the redirect that
        // carries the code.
        redirect(web, server.authorize(shadowOf(web).getLastLoadedUrl(), "alice", true));
        // The wait ends once the drawer's first row is the account name and the account's three
        // subscriptions are stored.
        waitFor("alice's drawer", () -> drawerRows().get(0).equals("alice") && App.getMySubreddits().size() == 3);
        // Lets the slide back from the sign-in screen end before the test continues.
        screen();
    }

    private AlertDialog dialog() {
        // Idling first lets a dialog opened by the last click be shown before getLatestDialog
        // reads it.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test public void anonymousTokenIsStoredReusedAtTheNextStartAndRenewedWhenExpired() {
        start(null);
        row("Solar output hits a record high");
        String token = App.contextlessToken.accessToken;
        // The stored value holds more than the bare token, so the test checks only that it
        // contains it.
        assertTrue(new SecurePreferences(App.context).getString("ContextlessToken", "").contains(token));
        // The three default subreddits are stored before the restart, so the next start can fill
        // the drawer from storage.
        waitFor("stored defaults", () -> App.getDefaultSubreddits().size() == 3);
        // The first activity is destroyed here because start replaces controller, and AppTest's
        // teardown destroys only the last one.
        controller.pause().stop().destroy();

        // The next start reads the token and the drawer from storage and asks for no new token.
        App.contextlessToken = null;
        Backstack.getInstance().clear();
        start(null);
        assertTrue(drawerRows().toString(), drawerRows().contains("news"));
        row("Solar output hits a record high");
        assertEquals(token, App.contextlessToken.accessToken);

        // Rejected, the token is replaced and the read is made again.
        server.expireAllTokens();
        drawerRow("news").performClick();
        row("City library opens a new wing");
        assertNotEquals(token, App.contextlessToken.accessToken);
        assertTrue(new SecurePreferences(App.context).getString("ContextlessToken", "").contains(App.contextlessToken.accessToken));
    }

    @Test public void signInShowsWelcomeAccountAndSubredditsThenSignOutRestoresDefaults() {
        start(null);
        row("Solar output hits a record high");
        signIn(openSignIn());
        assertEquals("Welcome, alice!", toast());
        assertEquals("alice", App.getActiveSignIn().username);
        assertTrue(drawerRows().toString(), drawerRows().containsAll(Arrays.asList("askscience", "pics", "programming")));
        // The drawer now lists the account's subscriptions, and the default news is gone.
        assertFalse(drawerRows().contains("news"));
        // The front page is now alice's subscriptions, in place of the defaults.
        waitFor("alice's front page", () -> texts(row("")).startsWith("Morning over the mountain"));

        // Tapping the account row makes the Sign Out row reachable.
        drawerRow("alice").performClick();
        drawerRow("Sign Out").performClick();
        assertEquals("Signed out", toast());
        assertNull(App.getActiveSignIn());
        // After sign-out the stored sign-in list is an empty JSON array.
        assertEquals("[]", new SecurePreferences(App.context).getString("SignInData", null));
        assertEquals("Sign In", drawerRows().get(0));
        assertTrue(drawerRows().contains("news"));
        // The front page returns to the defaults, whose first post differs from the account's.
        waitFor("default front page", () -> texts(row("")).startsWith("Solar output hits a record high"));
        // alice's stored subscriptions no longer count: her r/pics offers Subscribe.
        drawerRow("pics").performClick();
        waitFor("subscribe item", () -> activity.mToolbar.getMenu().findItem(R.id.menu_item_subscribe) != null);
    }

    @Test public void deniedOrForeignRedirectShowsItsToastAndGoesBackSignedOut() {
        start(null);
        row("Solar output hits a record high");
        WebView web = openSignIn();
        redirect(web, server.authorize(shadowOf(web).getLastLoadedUrl(), "alice", false));
        assertEquals("Access denied", toast());
        assertFalse(screen() instanceof SignInView);

        // A code whose state is not the one sent counts as a cancel.
        web = openSignIn();
        String url = shadowOf(web).getLastLoadedUrl().replaceFirst("state=[^&]*", "state=forged");
        redirect(web, server.authorize(url, "alice", true));
        assertEquals("Sign-in cancelled", toast());
        assertFalse(screen() instanceof SignInView);
        // Idling lets anything the redirect queued run, so a sign-in created late would still be
        // caught by the null check.
        idle();
        assertNull(App.getActiveSignIn());
    }

    @Test public void expiredTokenIsRefreshedAndTheVoteRetried() {
        start(null);
        signIn(openSignIn());
        String token = App.getActiveSignIn().accessToken;
        // With all tokens expired, the vote's first request is refused and the app must refresh
        // the token before repeating it.
        server.expireAllTokens();
        choose(row("Morning over the mountain").findViewById(R.id.overflow), R.id.menu_item_upvote);
        done("Upvoted");
        assertEquals(Boolean.TRUE, server.likes("alice", "t3_i1"));
        String refreshed = App.getActiveSignIn().accessToken;
        assertNotEquals(token, refreshed);
        // The refreshed token is stored in SignInData, not only held in memory.
        assertTrue(new SecurePreferences(App.context).getString("SignInData", "").contains(refreshed));

        // The app's own reads refresh the same way.
        server.expireAllTokens();
        drawerRow("programming").performClick();
        row("Ten tips for HTTP clients");
        assertNotEquals(refreshed, App.getActiveSignIn().accessToken);

        // A refresh the server refuses (it forgot every token) fails the vote: the service stops.
        server.reset();
        choose(row("Ten tips for HTTP clients").findViewById(R.id.overflow), R.id.menu_item_upvote);
        waitFor("service stopped", this::serviceStopped);
        assertNull(server.likes("alice", "t3_p2"));
    }

    @Test public void votesUpDownAndCancelOnPostAndComment() {
        start("/r/news/comments/n1");
        row("Great news for the grid.");
        signIn(openSignIn());
        // The score is read first so each step can be checked against it: from 10, the upvote
        // gives 11, the downvote 9 (a swing of two), and the repeated downvote cancels back to 10.
        int score = server.score("t3_n1");
        View header = row("Solar output hits a record high").findViewById(R.id.overflow);
        choose(header, R.id.menu_item_upvote);
        done("Upvoted");
        assertEquals(Boolean.TRUE, server.likes("alice", "t3_n1"));
        assertEquals(score + 1, server.score("t3_n1"));
        choose(header, R.id.menu_item_downvote);
        done("Downvoted");
        assertEquals(Boolean.FALSE, server.likes("alice", "t3_n1"));
        assertEquals(score - 1, server.score("t3_n1"));
        choose(header, R.id.menu_item_downvote);
        done("Vote cancelled");
        assertNull(server.likes("alice", "t3_n1"));
        assertEquals(score, server.score("t3_n1"));

        // On a comment, upvoting twice cancels the vote, just as repeating a downvote does on the
        // post.
        choose(row("Great news for the grid.").findViewById(R.id.comment_action), R.id.menu_item_upvote);
        done("Upvoted");
        assertEquals(Boolean.TRUE, server.likes("alice", "t1_d1"));
        choose(row("Great news for the grid.").findViewById(R.id.comment_action), R.id.menu_item_upvote);
        done("Vote cancelled");
        assertNull(server.likes("alice", "t1_d1"));
    }

    @Test public void saveAndUnsave() {
        start(null);
        signIn(openSignIn());
        View overflow = row("Morning over the mountain").findViewById(R.id.overflow);
        // The favourite item toggles: the first pick saves the post and the second unsaves it.
        choose(overflow, R.id.menu_item_favorite);
        done("Saved");
        assertTrue(server.isSaved("alice", "t3_i1"));
        choose(overflow, R.id.menu_item_favorite);
        done("Unsaved");
        assertFalse(server.isSaved("alice", "t3_i1"));
    }


    @Test public void voteWhileSignedOutAsksForSignInAndRunsAfterIt() {
        start(null);
        choose(row("Solar output hits a record high").findViewById(R.id.overflow), R.id.menu_item_upvote);
        // Voting while signed out opens the sign-in screen instead of sending the vote.
        WebView web = signInPage();
        // Nothing reaches the server before sign-in; the vote runs only once the account exists.
        assertNull(server.likes("alice", "t3_n1"));
        signIn(web);
        done("Upvoted");
        assertEquals(Boolean.TRUE, server.likes("alice", "t3_n1"));
    }

    /** Types the text in the add-comment dialog just opened and presses its save button. */
    private void comment(String text) {
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.comment)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test public void commentOnPostAndReplyToCommentShowInThreadButEmptyReplyIsRefused() {
        start("/r/news/comments/n1");
        row("Great news for the grid.");
        signIn(openSignIn());
        // A comment that fails offline does not hold up a later vote.
        server.setDown(true);
        // The floating button opens the add-comment dialog, which comment() fills and confirms.
        screen().findViewById(R.id.fab).performClick();
        comment("Written offline.");
        // current() is used instead of screen(), so each poll does not advance the clock by a
        // second.
        waitFor("error screen", () -> current() instanceof NetworkErrorView);
        server.setDown(false);
        current().findViewById(R.id.retry).performClick();
        choose(row("Solar output hits a record high").findViewById(R.id.overflow), R.id.menu_item_upvote);
        done("Upvoted");
        assertEquals(Boolean.TRUE, server.likes("alice", "t3_n1"));

        screen().findViewById(R.id.fab).performClick();
        comment("Nice to read.");
        done("Comment posted");
        // The server's copy replaces the one shown at once: it has a score.
        assertTrue(texts(row("Nice to read.")).startsWith("alice · 1 points"));

        choose(row("Storage is still the hard part.").findViewById(R.id.comment_action), R.id.menu_item_reply);
        AlertDialog dialog = dialog();
        // Confirming with an empty field must set an error on the field and keep the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any task the click might have queued be added, so the queue check that
        // follows is meaningful.
        idle();
        assertEquals("Type a reply", ((TextView) dialog.findViewById(R.id.comment)).getError().toString());
        assertEquals(0, NetworkTaskQueue.getInstance().size());

        View parent = row("Storage is still the hard part.");
        choose(parent.findViewById(R.id.comment_action), R.id.menu_item_reply);
        comment("Pumped hydro helps.");
        done("Comment posted");
        // The reply is the row under its parent, one level deeper.
        RecyclerView list = (RecyclerView) current().findViewById(android.R.id.list);
        // The reply is read by position: the child right after its parent row; each row's tag
        // holds its Comment.
        View reply = list.getChildAt(list.indexOfChild(row("Storage is still the hard part.")) + 1);
        assertEquals("Pumped hydro helps.", ((Comment) reply.getTag()).body);
        assertEquals(((Comment) parent.getTag()).depth + 1, ((Comment) reply.getTag()).depth);
        assertTrue(texts(reply).startsWith("alice · 1 points"));

        // From a post's menu in the list, the comment shows in its thread.
        drawerRow("askscience").performClick();
        choose(row("How do magnets work?").findViewById(R.id.overflow), R.id.menu_item_add_comment);
        comment("Ask the magnet.");
        done("Comment posted");
        // Tapping the post's link layout opens its thread, where the new comment must show with
        // the server's score.
        row("How do magnets work?").findViewById(R.id.link_layout).performClick();
        assertTrue(texts(row("Ask the magnet.")).startsWith("alice · 1 points"));
    }

    @Test public void selfPostAndLinkPostAppearInTheSubreddit() {
        start("/r/askscience");
        row("How do magnets work?");
        signIn(openSignIn());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_create_post));
        View form = screen();
        ((EditText) form.findViewById(R.id.title_edittext)).setText("Why are clouds white?");
        ((EditText) form.findViewById(R.id.body_editttext)).setText("They scatter all colours.");
        form.findViewById(R.id.submit_post_button).performClick();
        done("Post created");
        // The stub lists the subreddit's newest post first, so the new self post is at index 0.
        assertEquals("Why are clouds white?", server.postTitles("askscience").get(0));
        row("Why are clouds white?");

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_create_post));
        form = screen();
        // Choosing the link radio button switches the form from a body to a link field.
        form.findViewById(R.id.link_radio_button).performClick();
        ((EditText) form.findViewById(R.id.title_edittext)).setText("Cloud atlas");
        ((EditText) form.findViewById(R.id.link_edittext)).setText(server.url() + "example.com/clouds");
        form.findViewById(R.id.submit_post_button).performClick();
        done("Post created");
        assertTrue(server.postTitles("askscience").contains("Cloud atlas"));
        row("Cloud atlas");
    }

    @Test public void postWithoutTitleOrUrlIsRefusedAndServerErrorIsShown() {
        start("/r/nowhere");
        signIn(openSignIn());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_create_post));
        View form = screen();
        EditText title = (EditText) form.findViewById(R.id.title_edittext);
        EditText link = (EditText) form.findViewById(R.id.link_edittext);
        // Each empty required field is refused on the form itself: first the title, then, in link
        // mode, the link.
        form.findViewById(R.id.submit_post_button).performClick();
        assertEquals("Enter a title", title.getError().toString());
        form.findViewById(R.id.link_radio_button).performClick();
        title.setText("Hello");
        form.findViewById(R.id.submit_post_button).performClick();
        assertEquals("Enter a link", link.getError().toString());
        // An empty queue shows that neither refused submission was sent.
        assertEquals(0, NetworkTaskQueue.getInstance().size());

        link.setText(server.url() + "example.com/hello");
        form.findViewById(R.id.submit_post_button).performClick();
        // The stub has no r/nowhere, so the server's error text is shown as the toast.
        done("SUBREDDIT_NOEXIST: that subreddit doesn't exist");
        // After the error the form stays on screen with its fields, so the user can correct and
        // resend.
        assertTrue(screen() instanceof CreatePostView);
        assertTrue(title.isShown());
    }


    @Test public void searchListsTheMatchingSubreddits() {
        start(null);
        row("Solar output hits a record high");
        drawerRow("Subreddits").performClick();
        // The wait for the videos row makes sure the subreddit list has loaded before the search
        // text is typed.
        row("videos");
        ((TextView) activity.findViewById(R.id.search_view)).setText("pic");
        waitFor("results", () -> {
            layout();
            RecyclerView list = (RecyclerView) current().findViewById(android.R.id.list);
            // "pic" must match exactly two subreddits, pics and then nsfwpics, each row starting
            // with its /r/ path.
            return list.isShown() && list.getChildCount() == 2 && texts(list.getChildAt(0)).startsWith("/r/pics/")
                    && texts(list.getChildAt(1)).startsWith("/r/nsfwpics/");
        });
    }


    @Test @SuppressWarnings("unchecked")
    public void mockServiceAnswersPostsAndCommentsFromAssets() {
        final List<Object> answers = new ArrayList<>();
        Callback callback = new Callback<Object>() {
            @Override public void success(Object answer, Response response) {
                answers.add(answer);
            }

            @Override public void failure(RetrofitError error) {
            }
        };
        MockRedditService service = new MockRedditService();
        // The answers are read right after these two calls, so both callbacks must run before the
        // calls return; posts land at index 0 and comments at index 1.
        service.getPosts("", "pics", "hot", null, callback);
        service.getComments("", "abc", "confidence", callback);
        ListingThing posts = (ListingThing) answers.get(0);
        assertEquals(4, posts.data.children.size());
        assertEquals("Welcome to the weekly discussion thread", ((LinkThing) posts.data.children.get(0)).data.title);
        // Flattens the nested reply tree into one list in thread order, with each comment's depth.
        List<CommentItem> comments = Translater.translateNestedCommentsToComments((ArrayList<ListingThing>) answers.get(1), "op");
        StringBuilder thread = new StringBuilder();
        for (CommentItem comment : comments) {
            thread.append(comment.depth).append(((Comment) comment).body).append('|');
        }
        // Each entry is the depth digit, the body and '|': one thread of depths 1, 2 and 3, then a
        // second top-level comment at depth 1.
        assertEquals("1Great thread, thanks for setting it up.|2Agreed, *very* helpful.|3Thanks, noted.|"
                + "1Is there a wiki page for beginners?|", thread.toString());
    }
}
