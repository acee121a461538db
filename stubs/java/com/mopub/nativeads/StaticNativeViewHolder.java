// Stand-in for the com.mopub.nativeads library (a hosted ads service, not rebuilt here): the views
// of one ad, found through a ViewBinder.
package com.mopub.nativeads;

import android.view.View;
import android.widget.TextView;

public class StaticNativeViewHolder {

    public TextView textView;

    public static StaticNativeViewHolder fromViewBinder(View view, ViewBinder viewBinder) {
        StaticNativeViewHolder holder = new StaticNativeViewHolder();
        holder.textView = (TextView) view.findViewById(viewBinder.textId);
        return holder;
    }
}
