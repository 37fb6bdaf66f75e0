/*
 * Stand-in for the desktop OAuth2 library (not served by any registry): the token endpoint's
 * answer.
 */
package com.giannivanhoecke.oauth.desktop.representation;

import com.google.gson.annotations.SerializedName;

public class AccessTokenResponse {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
