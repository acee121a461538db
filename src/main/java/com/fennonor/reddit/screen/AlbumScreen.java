/*
 * Hosts the album view for one link and reads the album from that link each time it is asked. It
 * stores the list's first visible position, vertical offset and scroll position, so these outlast
 * any one AlbumView. The menu hooks add nothing and handle no items.
 */
package com.fennonor.reddit.screen;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.fennonor.reddit.model.ImgurAlbum;
import com.fennonor.reddit.model.Link;
import com.fennonor.reddit.view.AlbumView;

public class AlbumScreen extends Screen<AlbumView> {
    private final Link link;
    private int firstVisibleItemPosition;
    private float offsetY;
    private int scrollPosition;

    /**
     * The context argument is not kept; getContext later comes from whatever view is attached.
     */
    public AlbumScreen(Link link, Context context) {
        this.link = link;
    }
    @Override
    public AlbumView createView(Context context) {
        return new AlbumView(context, this);
    }

    /**
     * Reads link.imgurAlbum on every call, so it returns whatever the link holds at that moment.
     */
    public ImgurAlbum getAlbum() {
        return link.imgurAlbum;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void setFirstVisibleItemPosition(int firstVisibleItemPosition) {
        this.firstVisibleItemPosition = firstVisibleItemPosition;
    }

    public int getFirstVisibleItemPosition() {
        return firstVisibleItemPosition;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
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

    @Override
    public String getTrackingName() {
        return "Album";
    }
}
