package com.fennonor.reddit.rest;

import com.fennonor.reddit.model.TokenResult;

/**
 * Receives the new token after a refresh; failures are not reported here.
 */
public interface RefreshCallback {
    public abstract void onSuccess(TokenResult tokenResult);
}
