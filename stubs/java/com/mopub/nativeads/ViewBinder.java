// Stand-in for the com.mopub.nativeads library (a hosted ads service, not rebuilt here): the ids
// of the ad layout and of its text view.
package com.mopub.nativeads;

public class ViewBinder {

    final int layoutId;
    final int textId;

    private ViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        textId = builder.textId;
    }

    public static class Builder {

        private final int layoutId;
        private int textId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder textId(int textId) {
            this.textId = textId;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
