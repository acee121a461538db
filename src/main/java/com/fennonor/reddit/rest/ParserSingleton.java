/*
 * Sends article-parsing requests through a Retrofit adapter that is built lazily, and passes the
 * results to the app's event bus. getInstance, getRestAdapter and getService each create their
 * object on first use and reuse it afterward. getArticle is the entry point, and its result
 * reaches listeners only as a ParserResponse posted on App.bus.
 */
package com.fennonor.reddit.rest;

import com.fennonor.reddit.App;
import com.fennonor.reddit.model.ParserResponse;
import com.fennonor.reddit.utils.Logger;

import retrofit.RestAdapter;

public class ParserSingleton {
    /**
     * The host is appended to the base string shared with RestSingleton, so ParserService paths
     * begin after the host.
     */
    public static final String API_URL = RestSingleton.API_URL + "www.readability.com";
    public static final String PARSER_API_KEY = "YOUR_PARSER_API_KEY";
    private static ParserSingleton instance = null;

    public static ParserSingleton getInstance() {
        if (instance == null) {
            instance = new ParserSingleton();
        }
        return instance;
    }

    private RestAdapter restAdapter = null;
    private ParserService service = null;

    /**
     * Passing true for reset forces a new adapter. getService passes false, so the cached service
     * keeps the adapter it was created from.
     */
    private RestAdapter getRestAdapter(boolean reset) {
        if (restAdapter == null || reset) {
            restAdapter = new RestAdapter.Builder()
                    .setEndpoint(API_URL)
                    .setLog(new RestLog())
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .build();
        }
        return restAdapter;
    }

    private ParserService getService() {
        if (service == null) {
            service = getRestAdapter(false).create(ParserService.class);
        }
        return service;
    }

    private class RestLog implements RestAdapter.Log {
        @Override
        public void log(String message) {
            // Request URLs carry the API token as a query parameter; keep it out of the log
            Logger.log(message == null ? null : message.replace(PARSER_API_KEY, "***"));
        }
    }

    public void getArticle(String url) {
        // No value is returned; callers must subscribe to App.bus for ParserResponse to see the
        // result.
        getService().getArticle(PARSER_API_KEY, url, new CustomCallback<ParserResponse>() {
            @Override
            public void onSuccess(ParserResponse parserResponse) {
                App.bus.post(parserResponse);
            }
        });
    }
}
