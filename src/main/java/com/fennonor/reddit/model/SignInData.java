/*
 * Holds sign-in results: the modhash and cookie come from JSON, while isActive and username carry
 * no JSON annotation.
 */
package com.fennonor.reddit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SignInData {

    public boolean isActive;

    @JsonProperty("modhash")
    public String modhash;

    @JsonProperty("cookie")
    public String cookie;

    public String username;

    public SignInData() {
        isActive = false;
    }
}
