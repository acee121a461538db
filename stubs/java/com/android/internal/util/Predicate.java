// Stand-in for Android's hidden com.android.internal.util.Predicate, which SDK 35's android-all
// lacks and Fresco 0.9.0 needs to load.
package com.android.internal.util;

public interface Predicate<T> {

    boolean apply(T t);
}
