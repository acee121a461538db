/*
 * Retrofit binding for one GET that sends a token and a page URL and delivers a ParserResponse
 * asynchronously.
 */
package com.fennonor.reddit.rest;

import com.fennonor.reddit.model.ParserResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface ParserService {
    @GET("/api/content/v1/parser")
    void getArticle(@Query("token") String token, @Query("url") String url, Callback<ParserResponse> callback);
}
