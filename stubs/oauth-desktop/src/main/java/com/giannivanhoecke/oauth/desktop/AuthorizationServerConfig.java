/*
 * Stand-in for the desktop OAuth2 library (not served by any registry): where the authorization
 * server lives, which client signs in, and where the browser goes after a successful login.
 */
package com.giannivanhoecke.oauth.desktop;

public class AuthorizationServerConfig {

    private final String baseUrl;
    private final String clientId;
    private final String successRedirectUri;

    private AuthorizationServerConfig(Builder builder) {
        this.baseUrl = builder.baseUrl;
        this.clientId = builder.clientId;
        this.successRedirectUri = builder.successRedirectUri;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public String getSuccessRedirectUri() {
        return successRedirectUri;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String baseUrl;
        private String clientId;
        private String successRedirectUri;

        private Builder() {
        }

        public Builder withBaseUrl(String val) {
            baseUrl = val;
            return this;
        }

        public Builder withClientId(String val) {
            clientId = val;
            return this;
        }

        public Builder withSuccessRedirectUri(String val) {
            successRedirectUri = val;
            return this;
        }

        public AuthorizationServerConfig build() {
            return new AuthorizationServerConfig(this);
        }
    }
}
