/*
 * Renderer for static native ads that, after the standard rendering, shows the text view only when
 * it has text and sets it to GONE when it is empty, so an empty view takes no space.
 */
package com.mopub.nativeads;

import android.support.annotation.NonNull;
import android.view.View;

public class CustomMoPubStaticNativeAdRenderer extends MoPubStaticNativeAdRenderer {

    public CustomMoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }

    @Override
    public void renderAdView(@NonNull View view, @NonNull StaticNativeAd staticNativeAd) {

        super.renderAdView(view, staticNativeAd);

        // Null when the superclass has no holder for this view, in which case visibility is left
        // as it was.
        StaticNativeViewHolder viewHolder = mViewHolderMap.get(view);

        if (viewHolder != null) {
            if (viewHolder.textView.length() > 0) {
                viewHolder.textView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.textView.setVisibility(View.GONE);
            }
        }
    }
}
