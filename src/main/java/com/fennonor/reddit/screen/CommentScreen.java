/*
 * Describes the comment thread of one link, given either as a full Link or as a bare id, with an
 * optional comment id. It tracks the sort order, which starts as "confidence", and pushes a
 * changed order to the attached CommentListView. Links opened from the thread go to a custom tab
 * whose action button leads back into the app at the link's permalink. When the helper uses its
 * fallback, the link opens in an in-app ArticleScreen.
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

import com.fennonor.reddit.MyActivity;
import com.fennonor.reddit.R;
import com.fennonor.reddit.customtabs.CustomTabActivityHelper;
import com.fennonor.reddit.model.Link;
import com.fennonor.reddit.utils.AndroidUtils;
import com.fennonor.reddit.view.CommentListView;

public class CommentScreen extends Screen<CommentListView> {
    public String sortOrder;
    /**
     * Stays null when the screen is built from a bare link id, until setLink supplies a link.
     */
    private Link link;
    private String linkId;
    /**
     * Stays null unless the screen was constructed with a comment id.
     */
    private String commentId;

    public CommentScreen(Link link, Context context) {
        this.linkId = link.id;
        this.link = link;
        this.sortOrder = "confidence";
    }

    public CommentScreen(String linkId, Context context) {
        this.linkId = linkId;
        this.sortOrder = "confidence";
    }

    public CommentScreen(String linkId, Context context, String commentId) {
        this.linkId = linkId;
        this.commentId = commentId;
        this.sortOrder = "confidence";
    }

    /**
     * Delegates to the Link constructor, so linkId and link both come from the given link.
     */
    public CommentScreen(Link link, Context context, String commentId) {
        this(link, context);
        this.commentId = commentId;
        this.sortOrder = "confidence";
    }

    @Override
    public CommentListView createView(Context context) {
        return new CommentListView(context, this);
    }

    public Link getLink() {
        return link;
    }

    public String getLinkId() {
        return linkId;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    /**
     * sortOrder must be non-null because equals is called on it. An equal value returns early, so
     * the view is refreshed only on a real change. Without an attached view, the new value is only
     * stored.
     */
    public void setSortOrder(String sortOrder) {
        if (!sortOrder.equals(this.sortOrder)) {
            this.sortOrder = sortOrder;
            if (getView() != null) {
                getView().setSortOrder();
            }
        }
    }

    public String getSortOrder() {
        return sortOrder;
    }

    @Override
    public String getTrackingName() {
        return "Comments";
    }

    public void handleClickForNormalLink(final Link link) {

        CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder();
        // This intent relaunches MyActivity with the link's permalink as data and the
        // "FromChromeCustomTab" extra set to true.
        Intent intent = new Intent(getContext(), MyActivity.class);
        intent.setData(Uri.parse(link.permalink));
        intent.putExtra("FromChromeCustomTab", true);
        // Request code 1 with FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent
        // before this one is made, so the button carries this call's intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // setActionButton takes a Bitmap, so the comment icon drawable is converted first; the
        // label comes from the comments string resource.
        customTabsIntentBuilder.setActionButton(AndroidUtils.drawableToBitmap(getContext().getResources().getDrawable(R.drawable.ic_mode_comment_white_24dp)), getContext().getResources().getString(R.string.comments), pendingIntent);
        CustomTabActivityHelper.openCustomTab((Activity) getContext(),
                customTabsIntentBuilder, Uri.parse(link.url), new CustomTabActivityHelper.CustomTabFallback() {
                    @Override
                    public void openUri(Activity activity, Uri uri) {
                        // The fallback pushes the ArticleScreen onto the backstack first and then
                        // makes it the current screen.
                        ArticleScreen articleScreen = new ArticleScreen(link, getContext());
                        Backstack.getInstance().addScreen(articleScreen);
                        ((MyActivity) getContext()).setCurrentScreen(articleScreen, Direction.FORWARD);
                    }
                });
    }

    public String getCommentId() {
        return commentId;
    }
}
