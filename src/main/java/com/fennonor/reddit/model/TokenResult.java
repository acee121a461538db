package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Parsed from the token endpoint, and also stored by App as JSON with the fields below, so
 * properties it does not declare are skipped when read back.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenResult {

    @JsonProperty("access_token")
    public String accessToken;

    /**
     * Absent for a contextless token.
     */
    @JsonProperty("refresh_token")
    public String refreshToken;

    public String username;

    public boolean isActive;

    /**
     * After a refresh, the access token this one replaces. App.addRefreshedSignIn matches on it.
     */
    public String originalToken;

    public TokenResult() {
    }
}
