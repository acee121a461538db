// Stand-in for the com.snappydb library (its native store is built for Android devices only and
// cannot load on the JVM): opens the store kept in the folder "snappydb" of the app's files. As the
// library's store does, it refuses a second open of a store that is still open in this process,
// until DB.close releases it.
package com.snappydb;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class DBFactory {

    private static final Set<File> OPEN = new HashSet<>();

    public static DB open(Context context) throws SnappydbException {
        File dir = new File(context.getFilesDir(), "snappydb");
        dir.mkdirs();
        synchronized (OPEN) {
            if (!OPEN.add(dir)) {
                throw new SnappydbException(new IOException("lock " + dir + ": already held by process"));
            }
        }
        return new DB(dir);
    }

    static void release(File dir) {
        synchronized (OPEN) {
            OPEN.remove(dir);
        }
    }
}
