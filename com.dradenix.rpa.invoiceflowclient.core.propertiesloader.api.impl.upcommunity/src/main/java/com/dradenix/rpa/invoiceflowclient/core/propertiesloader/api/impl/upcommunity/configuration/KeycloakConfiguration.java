/*
 * Maps identity-server client settings from the community configuration, whose JSON keys are
 * hyphenated, onto Java fields through SerializedName. It turns them into an
 * AuthorizationServerConfig for the desktop OAuth library.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration;

import com.giannivanhoecke.oauth.desktop.AuthorizationServerConfig;
import com.google.gson.annotations.SerializedName;

public class KeycloakConfiguration {
    /**
     * Static, so Gson neither reads nor writes it; every config built here gets this fixed success
     * redirect.
     */
    private static final String AUTHZ_SUCCESS_REDIRECT_URI = "https://login.example/success.html";

    @SerializedName("realm")
    private final String realm;
    @SerializedName("auth-server-url")
    private final String authServerUrl;
    @SerializedName("ssl-required")
    private final String sslRequired;
    @SerializedName("resource")
    private final String resource;
    /**
     * Of the mapped fields, only realm, authServerUrl and resource feed
     * asAuthorizationServerConfig; the others appear only in toString within this class.
     */
    @SerializedName("public-client")
    private final boolean publicClient;
    @SerializedName("use-resource-role-mappings")
    private final boolean useResourceRoleMappings;
    @SerializedName("enable-pkce")
    private final boolean enablePkce;

    public KeycloakConfiguration(String realm,
                                 String authServerUrl,
                                 String sslRequired,
                                 String resource,
                                 boolean publicClient,
                                 boolean useResourceRoleMappings,
                                 boolean enablePkce) {
        this.realm = realm;
        this.authServerUrl = authServerUrl;
        this.sslRequired = sslRequired;
        this.resource = resource;
        this.publicClient = publicClient;
        this.useResourceRoleMappings = useResourceRoleMappings;
        this.enablePkce = enablePkce;
    }

    public AuthorizationServerConfig asAuthorizationServerConfig() {
        return AuthorizationServerConfig.newBuilder()
                .withBaseUrl(String.format("%s/realms/%s/protocol/openid-connect", authServerUrl, realm))
                .withClientId(resource)
                .withSuccessRedirectUri(AUTHZ_SUCCESS_REDIRECT_URI)
                .build();
    }

    @Override
    public String toString() {
        return "KeycloakConfiguration{" +
                "realm='" + realm + '\'' +
                ", authServerUrl='" + authServerUrl + '\'' +
                ", sslRequired='" + sslRequired + '\'' +
                ", resource='" + resource + '\'' +
                ", publicClient=" + publicClient +
                ", useResourceRoleMappings=" + useResourceRoleMappings +
                ", enablePkce=" + enablePkce +
                '}';
    }
}
