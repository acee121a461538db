/*
 * Displays a subreddit's sidebar description in a WebView, filled into an HTML template chosen by
 * the theme. If the SidebarScreen already holds the Subreddit, the view renders at once. Otherwise
 * it requests the subreddit's about data, and it renders when a Subreddit event arrives on the App
 * bus, storing that Subreddit on the screen first. The view is registered on the bus only between
 * attach and unregister, so it receives events only in that span.
 */
package com.fennonor.reddit.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.fennonor.reddit.App;
import com.fennonor.reddit.MyActivity;
import com.fennonor.reddit.R;
import com.fennonor.reddit.model.Subreddit;
import com.fennonor.reddit.rest.RestSingleton;
import com.fennonor.reddit.screen.BaseScreenView;
import com.fennonor.reddit.screen.SidebarScreen;
import com.fennonor.reddit.utils.AndroidUtils;
import com.fennonor.reddit.utils.AssetUtils;
import com.squareup.otto.Subscribe;

public class SidebarView extends ProgressFrameLayout implements BaseScreenView {
    private final SidebarScreen screen;
    private final WebView mWebview;
    private boolean isUnregistered;

    public SidebarView(Context context, SidebarScreen sidebarScreen) {
        super(context);

        screen = sidebarScreen;
        View contentView = LayoutInflater.from(context).inflate(R.layout.article, this, true);

        mWebview = (WebView) contentView.findViewById(R.id.content_container);
        // An alpha of 1 out of 255 makes the background almost fully transparent black, so the
        // layout behind shows through.
        mWebview.setBackgroundColor(Color.argb(1, 0, 0, 0));

        if (screen.getSubreddit() == null) {
            RestSingleton.getInstance().getSubredditAbout(screen.getSubredditName());
        }
        else {
            loadWebView();
        }
    }

    private void loadWebView() {
        setContentShown(true);

        String html = AssetUtils.loadDataFromFile(AndroidUtils.getStringFromAttribute(getContext(), R.attr.article_template));
        // replace swaps every occurrence of each placeholder. A null description becomes an empty
        // string, so no literal placeholder text is left in the page.
        html = html.replace("{{title}}", screen.getSubredditName());
        if (screen.getSubreddit().descriptionHtml != null)
            html = html.replace("{{content}}", screen.getSubreddit().descriptionHtml);
        else
            html = html.replace("{{content}}", "");
        // The base URL lets relative links in the description resolve against reddit.
        mWebview.loadDataWithBaseURL("https://reddit.com", html, "text/html", "UTF-8", null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isUnregistered = false;

        screen.takeView(this);

        App.bus.register(this);
        ((MyActivity) getContext()).disableNavigationDrawerIndicator();
        ((MyActivity) getContext()).getSupportActionBar().setTitle(getContext().getString(R.string.sidebar));

        // A WebView that already reports a URL has loaded content before, so the content is shown
        // again instead of the progress state.
        if (mWebview.getUrl() != null)
            setContentShown(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterView();
    }

    @Override
    public void unregisterView() {
        if (!isUnregistered) {
            isUnregistered = true;
            App.bus.unregister(this);
            screen.discardView(this);
            ((MyActivity) getContext()).enableNavigationDrawerIndicator();
        }
    }

    @Subscribe
    public void handleSubreddit(Subreddit subreddit) {
        screen.setSubreddit(subreddit);
        loadWebView();
    }
}
