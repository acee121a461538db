// Stand-in for Google Analytics (com.google.android.gms.analytics; its Play services dependencies
// do not resolve here, and the service is not rebuilt): send() writes the hit to the Android log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("screen", mScreenName);
        Log.i("Analytics", hit.toString());
    }
}
