// Stand-in for the com.crashlytics.android library (a hosted crash-report service, not rebuilt
// here): a Fabric kit whose log() writes to the Android log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void log(String msg) {
        Log.i("Crashlytics", msg);
    }
}
