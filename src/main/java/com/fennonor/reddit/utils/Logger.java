/*
 * Both levels send the message to Crashlytics.log, so logE adds no error marking.
 */
package com.fennonor.reddit.utils;

import com.crashlytics.android.Crashlytics;

public class Logger {

    public static void log(String msg) {
        Crashlytics.log(msg);
    }

    public static void logE(String msg) {
        Crashlytics.log(msg);
    }
}
