// Stand-in for the com.snappydb library (its native store is built for Android devices only and
// cannot load on the JVM): opens the store kept in the folder "snappydb" of the app's files.
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {

    public static DB open(Context context) throws SnappydbException {
        File dir = new File(context.getFilesDir(), "snappydb");
        dir.mkdirs();
        return new DB(dir);
    }
}
