// Stand-in for the com.photodraweeview library (no registry here serves it): a SimpleDraweeView
// whose tap listener fires on a click. It does not pinch-zoom.
package com.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {

    private OnViewTapListener mTapListener;

    public PhotoDraweeView(Context context) {
        super(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mTapListener = listener;
    }

    /**
     * Takes the decoded image size. Without a zoom matrix there is nothing to fit to it; the
     * hierarchy's scale type places the image.
     */
    public void update(int imageInfoWidth, int imageInfoHeight) {
    }

    /**
     * A set tap listener takes the click, at the view's centre, in place of the click listener.
     */
    @Override
    public boolean performClick() {
        if (mTapListener == null) {
            return super.performClick();
        }
        mTapListener.onViewTap(this, getWidth() / 2f, getHeight() / 2f);
        return true;
    }
}
