/*
 * Shows one link as an article, taking the title, URL and domain from the held link. Its options
 * menu lets the user jump to the link's comments, open the URL in another app, or toggle
 * readability on the view. Menu building and item handling work together here. The readability
 * item is removed for imgur domains, so it cannot be selected there.
 */
package com.fennonor.reddit.screen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.fennonor.reddit.MyActivity;
import com.fennonor.reddit.R;
import com.fennonor.reddit.model.Link;
import com.fennonor.reddit.view.ArticleView;

public class ArticleScreen extends Screen<ArticleView> {
    private final Link link;
    public ArticleScreen(Link link, Context mContext) {
        this.link = link;
    }

    public String getDomain() {
        return link.domain;
    }

    public String getUrl() {
        return link.url;
    }

    public String getTitle() {
        return link.title;
    }

    @Override
    public ArticleView createView(Context context) {
        return new ArticleView(context, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.article_menu, menu);

        // This is an exact string match, so only these two hosts lose the item; a domain such as
        // "m.imgur.com" keeps it.
        if (getDomain().equals("imgur.com") || getDomain().equals("i.imgur.com")) {
            menu.removeItem(R.id.menu_item_toggle_readability);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;

        switch (item.getItemId()) {
            case R.id.menu_item_view_comments:
                // The comments screen is built from the same link and shown first, then pushed
                // onto the shared backstack.
                CommentScreen commentScreen = new CommentScreen(link, getContext());
                ((MyActivity) getContext()).setCurrentScreen(commentScreen, Direction.FORWARD);
                Backstack.getInstance().addScreen(commentScreen);
                isHandled = true;
                break;
    
            case R.id.menu_item_browser:
                openUrl(getUrl());
                isHandled = true;
                break;

            case R.id.menu_item_toggle_readability:
                getView().toggleReadability();
                isHandled = true;
                break;

            default:
                // Any item not listed above is reported as unhandled.
                isHandled = false;
        }

        return isHandled;
    }

    private void openUrl(String url) {
        // ACTION_VIEW with the parsed URL lets any app registered for that URL open it. Like every
        // getContext call, it needs an attached view.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(browserIntent);
    }

    @Override
    public String getTrackingName() {
        return "Article";
    }
}
