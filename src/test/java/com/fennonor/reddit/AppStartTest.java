/*
 * Drives the app through three startup paths against the test server set up in AppTest. The first
 * starts anonymously and checks the contextless token, the front page and the default drawer. The
 * second signs in and checks that the stored account and subreddits survive a full restart. The
 * third checks that the native ad renderer hides an empty text view and shows a non-empty one.
 */
package com.fennonor.reddit;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.reddit.adapter.DrawerAdapter;
import com.fennonor.reddit.model.TokenResult;
import com.fennonor.reddit.rest.RestSingleton;
import com.fennonor.reddit.screen.Backstack;
import com.mopub.nativeads.CustomMoPubStaticNativeAdRenderer;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTest {

    @Test public void startsAnonymouslyWithTokenFrontPageAndDefaultDrawer() {
        start(null);
        List<String> rows = rows();
        assertTrue(rows.toString(), rows.get(0).contains("Solar output hits a record high"));
        assertNotNull(App.contextlessToken);
        // Default subreddits arrive after the first page, so the drawer is polled until the row
        // appears instead of being checked once.
        waitFor("default subreddits", new Condition() {
            @Override public boolean holds() {
                return drawerRows().contains("askscience");
            }
        });
        assertEquals("Sign In", drawerRows().get(0));
        assertEquals(3, App.getDefaultSubreddits().size());
    }

    @Test public void startsSignedInWithStoredAccountAndSubreddits() {
        start(null);
        rows();
        // The fake authorize step returns the redirect URL. Everything up to and including "code="
        // is stripped, so "...&code=xyz" leaves "xyz" for getToken.
        String redirect = server.authorize("https://www.reddit.com/api/v1/authorize.compact?state=s1&redirect_uri=http://redirect.example", "alice", true);
        RestSingleton.getInstance().getToken(redirect.replaceAll(".*code=", ""), null);
        waitFor("stored subreddits", new Condition() {
            @Override public boolean holds() {
                return App.getMySubreddits().size() == 3;
            }
        });
        // The activity is torn down completely, so only what was persisted to storage can reach
        // the second start.
        controller.pause().stop().destroy();

        // The next start of the app: its statics are loaded again from storage.
        App.signInDataList = new ArrayList<TokenResult>();
        // Without this, the singleton backstack would still hold the first run's screens, and
        // content_frame would not hold the single child checked below.
        Backstack.getInstance().clear();
        start(null);
        assertEquals(1, ((android.widget.FrameLayout) activity.findViewById(R.id.content_frame)).getChildCount());
        List<String> drawer = drawerRows();
        assertTrue(drawer.toString(), drawer.get(0).startsWith("alice"));
        assertTrue(drawer.toString(), drawer.contains("programming"));
        List<String> rows = rows();
        // alice's front page: her subscriptions, so no news post.
        assertTrue(rows.toString(), rows.get(0).startsWith("Morning over the mountain"));
        assertFalse(rows.toString().contains("Solar output"));

        controller.pause().resume();
        App.bus.post(new com.fennonor.reddit.events.SubredditChangedEvent("programming"));
        layout();
        // Counting from zero, programming is row 8 in the listed order, so the
        // SubredditChangedEvent for it must give that row the selected view type.
        DrawerAdapter drawerAdapter = (DrawerAdapter) ((RecyclerView) activity.findViewById(R.id.left_drawer)).getAdapter();
        // Rows: account, three actions, Front Page, All, askscience, pics, programming.
        assertEquals(drawerAdapter.VIEW_TYPE_SELECTED, drawerAdapter.getItemViewType(8));
    }

    @Test public void nativeAdShowsTextViewOnlyWithText() {
        LinearLayout adView = new LinearLayout(org.robolectric.RuntimeEnvironment.getApplication());
        TextView text = new TextView(adView.getContext());
        text.setId(View.generateViewId());
        adView.addView(text);
        CustomMoPubStaticNativeAdRenderer renderer = new CustomMoPubStaticNativeAdRenderer(
                new ViewBinder.Builder(0).textId(text.getId()).build());
        StaticNativeAd ad = new StaticNativeAd();

        // The same renderer and view are used for both calls, so this shows that empty text hides
        // the view and that later non-empty text makes it visible again.
        ad.setText("");
        renderer.renderAdView(adView, ad);
        assertEquals(View.GONE, text.getVisibility());

        ad.setText("Sponsored text");
        renderer.renderAdView(adView, ad);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("Sponsored text", text.getText().toString());
    }
}
