package com.fennonor.reddit.utils;

import org.ocpsoft.prettytime.PrettyTime;

public class TimeUtils {

    /**
     * A PrettyTime in the default locale, measuring from the moment format is called, e.g.
     * "3 hours ago".
     */
    public static PrettyTime getPrettyTime() {
        return new PrettyTime();
    }
}
