package com.valvitix.fad3.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth2 token of the face comparison service (client credentials).
 */
public class AccessToken {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("token_type")
    private String tokenType;

    @SerializedName("expires_in")
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }
}
