/*
 * Runs the OAuth authorization flow in an embedded WebView for a SignInScreen. The constructor
 * loads the authorize page with a random state value. The WebViewClient catches the redirect: a
 * matching state with a non-empty code starts a token request for the screen's task, and every
 * other outcome shows a toast and goes back. The TokenResult arrives on the App bus while the view
 * is registered; it gives the access token to the screen's pending action, runs that action, and
 * goes back. Attach and unregister switch bus registration, screen ownership and the drawer
 * indicator.
 */
package com.fennonor.reddit.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fennonor.reddit.App;
import com.fennonor.reddit.MyActivity;
import com.fennonor.reddit.R;
import com.fennonor.reddit.model.TokenResult;
import com.fennonor.reddit.rest.RestSingleton;
import com.fennonor.reddit.screen.BaseScreenView;
import com.fennonor.reddit.screen.SignInScreen;
import com.squareup.otto.Subscribe;

import java.util.UUID;

public class SignInView extends ProgressFrameLayout implements BaseScreenView {
    private final WebView mSignInWebView;
    private boolean isUnregistered;
    private final SignInScreen screen;

    public SignInView(final Context context, SignInScreen screen) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.sign_in, this, true);

        mSignInWebView = (WebView) findViewById(R.id.sign_in_webview);
        // A fresh random state for each view is compared with the one in the redirect, so a
        // redirect this page did not start is not exchanged for a token.
        final String state = UUID.randomUUID().toString();
        mSignInWebView.loadUrl("https://www.reddit.com/api/v1/authorize.compact?client_id=YOUR_CLIENT_ID&response_type=code&state=" + state + "&redirect_uri=http://redirect.example&duration=permanent&scope=identity,edit,flair,history,mysubreddits,privatemessages,read,report,save,submit,subscribe,vote,wikiedit,wikiread");
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the redirect address is handled here. Returning true stops the WebView from
                // loading it, while any other URL returns false and loads normally.
                if (url.startsWith("http://redirect.example")) {
                    // The user has just logged in, so show the progress indicator
                    setContentShown(false);

                    Uri uri = Uri.parse(url);
                    String code = uri.getQueryParameter("code");
                    // All three checks must pass. For example, a redirect with a code but a
                    // different state falls to the else branch and, having no error parameter, is
                    // reported as cancelled.
                    if (code != null && !code.equals("") && state.equals(uri.getQueryParameter("state"))) {
                        // Get the token from the code
                        RestSingleton.getInstance().getToken(code, screen.getTask());
                    }
                    else {
                        String error = uri.getQueryParameter("error");
                        if (error == null) {
                            // User hit "Cancel"
                            Toast.makeText(getContext(), getResources().getString(R.string.sign_in_cancelled), Toast.LENGTH_LONG).show();
                            ((Activity) getContext()).onBackPressed();
                        }
                        else {
                            // The known access_denied value gets a localized message; any other
                            // error text is shown exactly as received.
                            if (error.equals("access_denied")) {
                                Toast.makeText(getContext(), getResources().getString(R.string.access_denied), Toast.LENGTH_LONG).show();
                                ((Activity) getContext()).onBackPressed();
                            }
                            else {
                                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                                ((Activity) getContext()).onBackPressed();
                            }
                        }
                    }
                    return true;
                }
                return false;
            }
        };
        mSignInWebView.setWebViewClient(webViewClient);
        mSignInWebView.setWebChromeClient(new WebChromeClient());

        // Content is shown at once so the authorize page is visible while it loads. The screen
        // field is only read inside callbacks, which run after this constructor has assigned it.
        setContentShown(true);
        this.screen = screen;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isUnregistered = false;

        screen.takeView(this);

        App.bus.register(this);
        ((MyActivity) getContext()).mToolbar.setTranslationY(0);
        ((MyActivity) getContext()).disableNavigationDrawerIndicator();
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
    public void handleTokenResult(TokenResult result) {
        // With no pending action the token is not passed on anywhere here, and the view simply
        // goes back.
        if (screen.getAction() != null) {
            screen.getAction().setAccount(result.accessToken);
            screen.getAction().execute((AppCompatActivity) getContext());
        }
        ((MyActivity) getContext()).onBackPressed();
    }
}
