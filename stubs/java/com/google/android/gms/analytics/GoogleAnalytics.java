// Stand-in for Google Analytics (com.google.android.gms.analytics; its Play services dependencies
// do not resolve here, and the service is not rebuilt): hands out trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    /**
     * The configuration resource is not read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
