/*
 * Shows one link inside a WebView. Image hosts and self posts get the link loaded directly: .gif
 * and .jpg URLs are wrapped in an img tag. Other domains show a parsed, readable article instead.
 * It is taken from App.cache or requested from ParserSingleton, and the result arrives on the
 * event bus at handleParserResponse. That handler fills a themed HTML template and caches the
 * result. Attaching registers the view with the bus and the screen and sets the action bar title.
 * Detaching undoes all of this exactly once, and toggleReadability switches between the parsed and
 * original page.
 */
package com.fennonor.reddit.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennonor.reddit.App;
import com.fennonor.reddit.MyActivity;
import com.fennonor.reddit.R;
import com.fennonor.reddit.model.ParserResponse;
import com.fennonor.reddit.rest.ParserSingleton;
import com.fennonor.reddit.screen.ArticleScreen;
import com.fennonor.reddit.screen.BaseScreenView;
import com.fennonor.reddit.utils.AndroidUtils;
import com.fennonor.reddit.utils.AssetUtils;
import com.squareup.otto.Subscribe;

public class ArticleView extends ProgressFrameLayout implements BaseScreenView {
    private final ArticleScreen screen;
    private WebView mWebview;
    private boolean isReadabilityEnabled = true;
    private boolean isUnregistered;

    public ArticleView(Context context, final ArticleScreen screen) {
        super(context);
        this.screen = screen;

        // Inflate the content
        LayoutInflater.from(context).inflate(R.layout.article, this, true);
        mWebview = (WebView) this.findViewById(R.id.content_container);

        // Alpha 1 of 255 makes the WebView background almost fully transparent black.
        mWebview.setBackgroundColor(Color.argb(1, 0, 0, 0));

        final WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebview.setWebChromeClient(new WebChromeClient());
        mWebview.setWebViewClient(new WebViewClient());

        // Handle images first if this is an imgur/self post link
        if (screen.getDomain().equals("imgur.com") || screen.getDomain().equals("i.imgur.com") || screen.getDomain().startsWith("self.")) {
            // The URL is HTML-encoded because it sits inside a quoted src attribute, and width
            // 100% scales the image to the view's width.
            if (screen.getUrl().endsWith(".gif")) {
                mWebview.loadData("<img src=\"" + TextUtils.htmlEncode(screen.getUrl()) + "\" style=\"width: 100%\">", "text/html", "utf-8");
            } else if (screen.getUrl().endsWith(".jpg")) {
                mWebview.loadData("<img src=\"" + TextUtils.htmlEncode(screen.getUrl()) + "\" style=\"width: 100%\">", "text/html", "utf-8");
            } else {
                mWebview.loadUrl(screen.getUrl());
            }
        }

        // For image hosts and self posts this only shows the content loaded above; for other
        // domains it starts the parsed-article path.
        setContent();

        ((MyActivity)context).mToolbar.setTranslationY(0);
    }

    public void setContent() {
        if (isReadabilityEnabled) {
            if (!screen.getDomain().equals("imgur.com") && !screen.getDomain().equals("i.imgur.com") && !screen.getDomain().startsWith("self.")) {
                // The cache key is "article_" plus the link URL, the same key handleParserResponse
                // writes.
                ParserResponse response = (ParserResponse) App.cache.get("article_" + screen.getUrl());
                // Content stays hidden until a parsed article is loaded, either right away from
                // the cache or later from the bus handler.
                setContentShown(false);
                if (response != null) {
                    handleParserResponse(response);
                } else {
                    ParserSingleton.getInstance().getArticle(screen.getUrl());
                }
            } else {
                setContentShown(true);
            }
        } else {
            setContentShown(true);
            // With readability off, every domain, including image hosts, loads the original URL.
            mWebview.loadUrl(screen.getUrl());
        }
    }

    @Subscribe
    public void handleParserResponse(ParserResponse response) {
        if (!response.error) {
            // The template file name comes from a theme attribute, so the template can differ by
            // theme.
            String articleBody = AssetUtils.loadDataFromFile(AndroidUtils.getStringFromAttribute(getContext(), R.attr.article_template));
            // Only the title is HTML-encoded; the content below is inserted as-is because it is
            // already HTML.
            articleBody = articleBody.replace("{{title}}", TextUtils.htmlEncode(response.title));
            articleBody = articleBody.replace("{{content}}", response.content);
            // The asset base URL lets relative references inside the template resolve to files in
            // the app's assets.
            mWebview.loadDataWithBaseURL("file:///android_asset/", articleBody, "text/html", "UTF-8", null);
        } else {
            // If parsing failed, the original page is shown instead.
            mWebview.loadUrl(screen.getUrl());
        }

        setContentShown(true);
        // Only successful responses are cached, so a failed parse is requested again the next time
        // setContent runs.
        if (!response.error)
            App.cache.put("article_" + screen.getUrl(), response);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resetting the flag lets unregisterView run again after the view is re-attached.
        isUnregistered = false;

        screen.takeView(this);
        App.bus.register(this);

        ((MyActivity)getContext()).disableNavigationDrawerIndicator();

        // A WebView that already has a URL has something to show, so the content is revealed
        // without waiting for a parse.
        if (mWebview.getUrl() != null) {
            setContentShown(true);
        }

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(screen.getTitle());
        ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(screen.getDomain());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // unregisterView is guarded by isUnregistered, so an earlier explicit call is not repeated
        // here.
        unregisterView();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(null);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(null);
    }

    @Override
    public void unregisterView() {
        if (!isUnregistered) {
            isUnregistered = true;
            App.bus.unregister(this);
            screen.discardView(this);
            ((MyActivity)getContext()).enableNavigationDrawerIndicator();
        }
    }

    public void toggleReadability() {
        isReadabilityEnabled = !isReadabilityEnabled;
        // Re-running setContent either requests or reuses the parsed article, or loads the
        // original URL.
        setContent();
    }
}
