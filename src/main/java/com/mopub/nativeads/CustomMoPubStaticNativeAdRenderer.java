package com.mopub.nativeads;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Runs the base static-ad rendering, then shows or hides the holder's text view depending on
 * whether any text was set.
 */
public class CustomMoPubStaticNativeAdRenderer extends MoPubStaticNativeAdRenderer {

    public CustomMoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }

    @Override
    public void renderAdView(@NonNull View view, @NonNull StaticNativeAd staticNativeAd) {

        super.renderAdView(view, staticNativeAd);

        StaticNativeViewHolder mViewHolderMap = this.mViewHolderMap.get(view);

        if (mViewHolderMap != null) {
            // A text view left empty is set to GONE so it takes no layout space.
            if (mViewHolderMap.textView.length() > 0) {
                mViewHolderMap.textView.setVisibility(View.VISIBLE);
            } else {
                mViewHolderMap.textView.setVisibility(View.GONE);
            }
        }
    }
}
