/*
 * Builds a PKCE authorization-code flow client from a country's Keycloak settings by turning them
 * into the authorization server config the flow takes; each call returns a new client.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.oauth2;

import com.giannivanhoecke.oauth.desktop.AuthorizationCodeFlowWithPkce;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration.CountryConfiguration;

public class AuthorizationCodeFlowWithPkceFactory {

    public static AuthorizationCodeFlowWithPkce create(CountryConfiguration countryConfiguration) {
        return new AuthorizationCodeFlowWithPkce(countryConfiguration.getKeycloakConfiguration().asAuthorizationServerConfig());
    }
}
