/*
 * Stand-in for the desktop OAuth2 library (not served by any registry): the userinfo endpoint's
 * answer, with the standard OpenID Connect claims.
 */
package com.giannivanhoecke.oauth.desktop.representation;

import com.google.gson.annotations.SerializedName;

public class UserInfoResponse {

    @SerializedName("sub")
    private String id;
    @SerializedName("preferred_username")
    private String username;
    private String email;
    private String name;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }
}
