// Stand-in for Google Analytics (com.google.android.gms.analytics; its Play services dependencies
// do not resolve here, and the service is not rebuilt): builds the screen-view hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("type", "screenview");
            return hit;
        }
    }
}
