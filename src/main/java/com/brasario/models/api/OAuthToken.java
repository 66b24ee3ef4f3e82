package com.brasario.models.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The token endpoint's answer. expires_in holds the absolute expiry in epoch seconds once parsed by
 * UserAuthManager; toString gives the JSON that its parser reads back.
 */
public class OAuthToken {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("expires_in")
    private long expiresIn;
    @SerializedName("token_type")
    private String tokenType;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getTokenType() {
        return tokenType;
    }

    /**
     * A refresh answer carries no refresh token, so a null one keeps the current.
     */
    public void update(String refreshToken, String accessToken, long expiresIn, String tokenType) {
        if (refreshToken != null) {
            this.refreshToken = refreshToken;
        }
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.tokenType = tokenType;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
