// Stand-in for the com.snappydb library (its native store is built for Android devices only and
// cannot load on the JVM): the checked exception that every store operation throws.
package com.snappydb;

public class SnappydbException extends Exception {

    public SnappydbException(Throwable cause) {
        super(cause);
    }
}
