// Stand-in for the com.mopub.nativeads library (a hosted ads service, not rebuilt here): an ad's
// text, as the renderer reads it.
package com.mopub.nativeads;

public class StaticNativeAd {

    private String mText;

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }
}
