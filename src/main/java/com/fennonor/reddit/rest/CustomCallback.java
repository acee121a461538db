package com.fennonor.reddit.rest;

import com.fennonor.reddit.App;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hands the body alone to onSuccess. Any failure is posted on App.bus as the RetrofitError.
 */
public abstract class CustomCallback<T> implements Callback<T> {

    public abstract void onSuccess(T t);

    @Override
    public void success(T t, Response response) {
        onSuccess(t);
    }

    @Override
    public void failure(RetrofitError error) {
        App.bus.post(error);
    }
}
