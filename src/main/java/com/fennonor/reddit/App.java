/*
 * Holds process-wide static state: the application context, the list of signed-in accounts, a
 * token used when no account is active, an event bus, an LRU cache and an analytics tracker.
 * onCreate must run first, because it sets the context that every storage helper uses and it
 * configures fonts, image loading and preferences. Accounts and the contextless token are saved as
 * JSON in SecurePreferences, and initUserSignInData reads them back. Subreddit lists come from a
 * SnappyDB store that each call opens and then closes in a finally block. The token getters use
 * the active account first and fall back to the contextless token.
 */
package com.fennonor.reddit;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.multidex.MultiDexApplication;
import android.support.v4.util.LruCache;

import com.facebook.device.yearclass.YearClass;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pixplicity.easyprefs.library.Prefs;
import com.securepreferences.SecurePreferences;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.fennonor.reddit.events.DefaultSubredditsEvent;
import com.fennonor.reddit.model.MySubredditListAvailableEvent;
import com.fennonor.reddit.model.Subreddit;
import com.fennonor.reddit.model.TokenResult;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends MultiDexApplication {

    /**
     * Application context set in onCreate; the helpers that open the store, the preferences or the
     * tracker all read it.
     */
    public static Context context;
    /**
     * Saved accounts; addSignIn leaves the newly added entry as the only active one, and
     * initUserSignInData replaces the whole list with the stored copy.
     */
    public static List<TokenResult> signInDataList;
    /**
     * Token used by getAccessToken and getRefreshToken while no account in signInDataList is
     * active.
     */
    public static TokenResult contextlessToken;

    /**
     * Shared Otto bus; initMySubreddits posts the stored subscribed list on it.
     */
    public static final Bus bus = new Bus();

    /**
     * Sized in onCreate and emptied by addSignIn whenever an account is added.
     */
    public static LruCache cache;

    /**
     * Created on the first call to getDefaultTracker and reused after that.
     */
    private static Tracker mTracker;

    /**
     * Device year class found in onCreate, which also uses it to size the cache.
     */
    public static int year;

    /**
     * Reads the subscribed list stored under "Subreddits" and returns a new empty list when the
     * key is absent or the read throws; the finally block closes the store on every path, the
     * early return included.
     */
    public static List<Subreddit> getMySubreddits(){
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(context);
            if (snappydb.exists("Subreddits")) {
                MySubredditListAvailableEvent itemList = snappydb.get("Subreddits", MySubredditListAvailableEvent.class);

                return itemList.subreddits;
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        } finally {
            closeDatabase(snappydb);
        }
        return new ArrayList<>();
    }

    /**
     * Same read pattern as getMySubreddits, but for the "DefaultSubreddits" key and its event
     * type.
     */
    public static List<Subreddit> getDefaultSubreddits(){
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(context);
            if (snappydb.exists("DefaultSubreddits")) {
                DefaultSubredditsEvent itemList = snappydb.get("DefaultSubreddits", DefaultSubredditsEvent.class);

                return itemList.subreddits;
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        } finally {
            closeDatabase(snappydb);
        }
        return new ArrayList<>();
    }

    /**
     * Closes a store opened by the caller, so that the next open succeeds. A null store, whose
     * open failed, is skipped.
     */
    public static void closeDatabase(DB snappydb) {
        try {
            if (snappydb != null) {
                snappydb.close();
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored before anything else so that the static helpers have a context.
        context = getApplicationContext();

        signInDataList = new ArrayList<>();

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("Whitney-Book.otf")
                .build());

        year = YearClass.get(getApplicationContext());

        // The default LruCache counts entries, so the limit is 10240 entries; a device with year
        // class 2011 or older gets 5120.
        int cacheSize = 1024 * 10;
        if (year <= 2011) {
            cacheSize = cacheSize/2;
        }
        cache = new LruCache(cacheSize);

        Fresco.initialize(context);

        // Makes Prefs use the default shared preferences in private mode.
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
    }

    /**
     * Empties the cache, clears isActive on every existing entry, marks the new token active,
     * appends it and saves the whole list, so the new account becomes the one the token getters
     * return.
     */
    public static void addSignIn(TokenResult tokenResult){
        App.cache.evictAll();

        for (TokenResult signin : signInDataList){
            signin.isActive = false;
        }
        tokenResult.isActive = true;

        signInDataList.add(tokenResult);

        saveSignInData(signInDataList);
    }

    /**
     * Writes the full list as one JSON string under "SignInData" with a synchronous commit,
     * replacing what was saved before.
     */
    private static void saveSignInData(List<TokenResult> signInDataList){
        ObjectMapper mapper = new ObjectMapper();
        try {
            String json = mapper.writeValueAsString(signInDataList);
            SecurePreferences prefs = new SecurePreferences(context);
            prefs.edit().putString("SignInData", json).commit();
        } catch (Exception e) {

        }
    }

    /**
     * Returns the first entry whose isActive flag is set, or null when there is none.
     */
    public static TokenResult getActiveSignIn(){
        for (TokenResult singIn : signInDataList){
            if (singIn.isActive){
                return singIn;
            }
        }
        return null;
    }

    /**
     * Restores what saveSignInData and setContextlessToken wrote; if at least one account comes
     * back, the stored subscribed list is posted on the bus. A missing key, or JSON that fails to
     * parse, leaves that field as it was.
     */
    public static void initUserSignInData() {
        SecurePreferences prefs = new SecurePreferences(context);
        String json = prefs.getString("SignInData", null);

        if (json != null) {
            ObjectMapper mapper = new ObjectMapper();

            try {
                signInDataList = mapper.readValue(json, new TypeReference<List<TokenResult>>() {
                });
                if (signInDataList.size() > 0) {
                    initMySubreddits();
                }

            } catch (Exception e) {

            }
        }
        json = prefs.getString("ContextlessToken", null);

        if (json != null) {
            ObjectMapper mapper = new ObjectMapper();

            try {
                contextlessToken = mapper.readValue(json, new TypeReference<TokenResult>() {
                });

            } catch (Exception e) {

            }
        }


    }

    /**
     * Posts the stored MySubredditListAvailableEvent on the bus when the "Subreddits" key exists
     * and does nothing otherwise; the store is closed in finally.
     */
    private static void initMySubreddits() {
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(context);
            if (snappydb.exists("Subreddits")) {
                MySubredditListAvailableEvent itemList = snappydb.get("Subreddits", MySubredditListAvailableEvent.class);
                bus.post(itemList);
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        } finally {
            closeDatabase(snappydb);
        }
    }

    /**
     * Matches the entry by TokenResult.equals and saves the shortened list.
     */
    public static void removeSignIn(TokenResult signIn){
        signInDataList.remove(signIn);
        saveSignInData(signInDataList);
    }

    /**
     * Uses the active account's access token if there is one, otherwise the contextless token's.
     */
    public static String getAccessToken(){
        if(getActiveSignIn() == null){
            return contextlessToken.accessToken;
        }
        else
            return getActiveSignIn().accessToken;
    }

    public static String getRefreshToken(){
        if(getActiveSignIn() == null){
            return contextlessToken.refreshToken;
        }
        else
            return getActiveSignIn().refreshToken;
    }

    /**
     * Finds the stored entry whose access token equals the refreshed token's originalToken. The
     * replacement inherits that entry's username and active flag, and only the first match is
     * replaced and saved. If nothing matches, no change is made. With no stored account, the
     * token becomes the contextless one.
     */
    public static void addRefreshedSignIn(TokenResult tokenResult){
        if(signInDataList != null && !signInDataList.isEmpty()) {
            for (int i = 0; i < signInDataList.size(); i++) {
                TokenResult token = signInDataList.get(i);

                if (tokenResult.originalToken.equals(token.accessToken)) {
                    tokenResult.username = token.username;
                    tokenResult.isActive = token.isActive;
                    signInDataList.set(i, tokenResult);
                    saveSignInData(signInDataList);
                    break;
                }
            }
        }else{
            setContextlessToken(tokenResult);
        }
    }

    /**
     * Saves the token as JSON under "ContextlessToken" and keeps it in memory for the token
     * getters.
     */
    public static void setContextlessToken(TokenResult tokenResult) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            String json = mapper.writeValueAsString(tokenResult);
            SecurePreferences prefs = new SecurePreferences(context);
            prefs.edit().putString("ContextlessToken", json).commit();
        } catch (Exception e) {

        }
        contextlessToken = tokenResult;

    }

    /**
     * Searches only while some account is active; returns the access token of the first account
     * whose username equals userName, or an empty string when no account matches.
     */
    public static String getAccessTokenForUsername(String userName){
        if(getActiveSignIn() != null) {
            for (TokenResult token : signInDataList) {
                if (token.username.equals(userName)) {
                    return token.accessToken;
                }
            }
        }

        return "";
    }

    /**
     * Same lookup as getAccessTokenForUsername, but returns the refresh token.
     */
    public static String getRefreshTokenForUsername(String userName){
        if(getActiveSignIn() != null) {
            for (TokenResult token : signInDataList) {
                if (token.username.equals(userName)) {
                    return token.refreshToken;
                }
            }
        }

        return "";
    }

    /**
     * Synchronized, so two threads calling it for the first time still create only one tracker.
     */
    synchronized public static Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }

        return mTracker;
    }

	/**
	 * True when a contextless token exists or an account is active, which are the cases the token
	 * getters handle.
	 */
	public static boolean hasAccessToken() {
		return contextlessToken != null || getActiveSignIn() != null;
	}
}
