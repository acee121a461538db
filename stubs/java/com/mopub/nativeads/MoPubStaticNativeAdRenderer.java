// Stand-in for the com.mopub.nativeads library (a hosted ads service, not rebuilt here): fills an
// ad view's text view from the ad, keeping one view holder per view.
package com.mopub.nativeads;

import android.support.annotation.NonNull;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class MoPubStaticNativeAdRenderer {

    private final ViewBinder mViewBinder;

    protected final Map<View, StaticNativeViewHolder> mViewHolderMap = new WeakHashMap<>();

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    public void renderAdView(@NonNull View view, @NonNull StaticNativeAd staticNativeAd) {
        StaticNativeViewHolder holder = mViewHolderMap.get(view);
        if (holder == null) {
            holder = StaticNativeViewHolder.fromViewBinder(view, mViewBinder);
            mViewHolderMap.put(view, holder);
        }
        holder.textView.setText(staticNativeAd.getText());
    }
}
