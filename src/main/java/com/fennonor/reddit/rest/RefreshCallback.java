package com.fennonor.reddit.rest;

import com.fennonor.reddit.model.TokenResult;

/**
 * Receives the new token after a refresh, or hears that the refresh failed.
 */
public interface RefreshCallback {
    public abstract void onSuccess(TokenResult tokenResult);
    public abstract void onFailure();
}
