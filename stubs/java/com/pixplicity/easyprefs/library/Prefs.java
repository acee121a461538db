// Stand-in for the com.pixplicity.easyprefs library (not served by any registry here): the static
// string and boolean getters and putters the app calls, kept in the app's SharedPreferences.
package com.pixplicity.easyprefs.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Prefs {

    private static SharedPreferences sPrefs;

    public static String getString(String key, String defValue) {
        return sPrefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sPrefs.edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPrefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).commit();
    }

    /**
     * Chooses the preferences file that the static methods use.
     */
    public static class Builder {

        private Context mContext;
        private int mMode;
        private String mName;
        private boolean mUseDefault;

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder setMode(int mode) {
            mMode = mode;
            return this;
        }

        public Builder setPrefsName(String name) {
            mName = name;
            return this;
        }

        public Builder setUseDefaultSharedPreference(boolean useDefault) {
            mUseDefault = useDefault;
            return this;
        }

        public void build() {
            sPrefs = mUseDefault ? PreferenceManager.getDefaultSharedPreferences(mContext)
                    : mContext.getSharedPreferences(mName, mMode);
        }
    }
}
