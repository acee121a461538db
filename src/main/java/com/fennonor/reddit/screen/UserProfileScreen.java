/*
 * Backs the profile view of one user, starting with the "new" sort order. It stores the list's
 * first visible position, offset and scroll position so they outlast any one UserProfileView.
 * Normal links open in a custom tab with a comments button that leads back into the app. An
 * ArticleScreen is the fallback. Albums open in a pushed AlbumScreen. The menu hooks add nothing.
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
import com.fennonor.reddit.model.ImgurAlbum;
import com.fennonor.reddit.model.Link;
import com.fennonor.reddit.utils.AndroidUtils;
import com.fennonor.reddit.view.UserProfileView;

public class UserProfileScreen extends Screen<UserProfileView> {

    /**
     * Fixed at construction and read by the view through getUsername.
     */
    private final String username;
    /**
     * Public as well as reachable through getSortOrder and setSortOrder; it starts as "new".
     */
    public String sortOrder;
    private int firstVisibleItemPosition;
    private float offsetY;
    private int scrollPosition;

    public UserProfileScreen(String username) {
        this.username = username;
        this.sortOrder = "new";
    }

    @Override
    public UserProfileView createView(Context context) {
        return new UserProfileView(context, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Builds a custom tab for the link's URL. Its action button uses the comment icon and the
     * comments label.
     */
    public void handleClickForNormalLink(final Link link) {
        CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder();
        // This intent relaunches MyActivity with the permalink as data and "FromChromeCustomTab"
        // set to true.
        Intent intent = new Intent(getContext(), MyActivity.class);
        intent.setData(Uri.parse(link.permalink));
        intent.putExtra("FromChromeCustomTab", true);
        // Request code 1 with FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent
        // before creating this one.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        customTabsIntentBuilder.setActionButton(AndroidUtils.drawableToBitmap(getContext().getResources().getDrawable(R.drawable.ic_mode_comment_white_24dp)), getContext().getResources().getString(R.string.comments), pendingIntent);
        CustomTabActivityHelper.openCustomTab((Activity) getContext(),
                customTabsIntentBuilder, Uri.parse(link.url), new CustomTabActivityHelper.CustomTabFallback() {
                    @Override
                    public void openUri(Activity activity, Uri uri) {
                        // When the helper uses its fallback, the link opens in an in-app
                        // ArticleScreen, which is pushed onto the backstack before it is shown.
                        ArticleScreen articleScreen = new ArticleScreen(link, getContext());
                        Backstack.getInstance().addScreen(articleScreen);
                        ((MyActivity) getContext()).setCurrentScreen(articleScreen, Direction.FORWARD);
                    }
                });
    }

    public void showAlbum(Link item, ImgurAlbum imgurAlbum) {
        // The album comes from item.imgurAlbum inside AlbumScreen. The screen is pushed before it
        // becomes current.
        AlbumScreen albumScreen = new AlbumScreen(item, getContext());
        Backstack.getInstance().addScreen(albumScreen);
        ((MyActivity) getContext()).setCurrentScreen(albumScreen, Direction.FORWARD);
    }

    /**
     * The three scroll values are plain stored fields, kept on the screen so a recreated view can
     * read them back.
     */
    public void setFirstVisibleItemPosition(int firstVisibleItemPosition) {
        this.firstVisibleItemPosition = firstVisibleItemPosition;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public int getFirstVisibleItemPosition() {
        return firstVisibleItemPosition;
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

    public String getSortOrder() {
        return sortOrder;
    }

    /**
     * Stores the value as given, with no comparison and no call to the view.
     */
    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public String getTrackingName() {
        // This constant is what getTrackingName reports for the profile screen.
        return "User Profile";
    }
}
