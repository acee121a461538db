// Stand-in for the io.fabric.sdk.android library (a hosted crash and ads service, not rebuilt here):
// with() only notes the started kits in the Android log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "kit " + kit.getClass().getSimpleName());
        }
    }
}
