/*
 * Caches boolean preferences in a static map that sits in front of Prefs; putBoolean writes to
 * both.
 */
package com.fennonor.reddit.utils;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.HashMap;
import java.util.Map;

public class PrefsUtils {

    static Map<String, Boolean> booleanPrefs = new HashMap<>();

    public static boolean getBoolean(String key, boolean defaultValue) {
        if (booleanPrefs.containsKey(key)) {
            return booleanPrefs.get(key);
        } else {
            // The first read caches the value found, or the default when the key is absent, so a
            // later call with a different default still gets the first result.
            boolean val = Prefs.getBoolean(key, defaultValue);
            booleanPrefs.put(key, val);
            return val;
        }
    }

    public static void putBoolean(String key, boolean value) {
        booleanPrefs.put(key, value);
        Prefs.putBoolean(key, value);
    }

}
