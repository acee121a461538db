/*
 * Image helpers that detect an animated GIF from its first bytes and convert between dp and pixels
 * using the app's display density.
 */
package com.fennonor.reddit.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.fennonor.reddit.App;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    private static final int ANIMATED_GIF_HEADER_SIZE = 1024;

    public static boolean isAnimated(InputStream inputStream) throws IOException {
        byte headers[] = new byte[ANIMATED_GIF_HEADER_SIZE];

        boolean animated = false;
        try {
            // A single read may fill fewer than 1024 bytes, and unread bytes stay zero. Any
            // exception is printed, the result stays false, and the stream is left advanced.
            inputStream.read(headers, 0, ANIMATED_GIF_HEADER_SIZE);
            String strHeader = new String(headers);
            // NETSCAPE2.0 names the GIF application extension that animated GIFs use for looping.
            animated = strHeader.contains("NETSCAPE2.0");
        }catch(Exception e) {
            e.printStackTrace();
        }
        return animated;
    }

    public static float convertDpToPixel(float dp){
        Resources resources = App.context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // For example, at density 2.0, 16 dp gives 32 px; convertPixelsToDp divides instead.
        return metrics.density * dp;
    }

    public static float convertPixelsToDp(float px){
        Resources resources = App.context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / metrics.density;
    }
}
