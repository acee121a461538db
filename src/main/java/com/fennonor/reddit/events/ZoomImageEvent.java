/*
 * Carries the ImageView to zoom and its Link; both fields are public and can be reassigned after
 * construction.
 */
package com.fennonor.reddit.events;

import android.widget.ImageView;

import com.fennonor.reddit.model.Link;

public class ZoomImageEvent {
    public ImageView imageView;
    public Link link;

    public ZoomImageEvent(ImageView imageView, Link link) {
        this.imageView = imageView;
        this.link = link;
    }
}
