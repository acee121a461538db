package com.fennonor.reddit.rest;

import retrofit.RetrofitError;

/**
 * An HTTP 401 means the token has expired: refreshAuthentication is called instead of posting the
 * error, and it is expected to get a new token and repeat the request.
 */
public abstract class AuthenticatedCallback<T> extends CustomCallback<T> {

    public abstract void refreshAuthentication();

    @Override
    public void failure(RetrofitError error) {
        if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
            refreshAuthentication();
        } else {
            super.failure(error);
        }
    }
}
