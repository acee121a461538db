/*
 * Base for actions that carry an access token, can be serialized with Jackson, and run against an
 * activity through execute.
 */
package com.fennonor.reddit.actions;

import android.support.v7.app.AppCompatActivity;

import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class BaseAction {

    @JsonProperty("accessToken")
    protected String accessToken;

    public void setAccount(String accessToken){
        this.accessToken = accessToken;
    }

    public abstract void execute(AppCompatActivity activity);


}
