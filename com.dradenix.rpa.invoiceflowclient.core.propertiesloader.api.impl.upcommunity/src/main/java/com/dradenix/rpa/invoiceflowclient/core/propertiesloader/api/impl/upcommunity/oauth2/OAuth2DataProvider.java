/*
 * Keeps the signed-in user's tokens and profile in memory and obtains them from Keycloak by one of
 * three routes. refreshIfExpired reuses a stored access token when the userinfo endpoint still
 * accepts it, and otherwise exchanges the stored refresh token for new tokens. authenticate runs
 * the interactive PKCE login. Whenever new tokens arrive, both routes refresh the profile fields,
 * save the tokens to disk through OAuth2ConfigDiskLoader and register an installation id. Both
 * public entry points first create the flow client, which fetchUserInfo needs, so they must run
 * before any private helper.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.oauth2;

import com.giannivanhoecke.oauth.desktop.AuthorizationCodeFlowWithPkce;
import com.giannivanhoecke.oauth.desktop.exception.OAuth2Exception;
import com.giannivanhoecke.oauth.desktop.representation.AccessTokenResponse;
import com.giannivanhoecke.oauth.desktop.representation.UserInfoResponse;
import com.dradenix.rpa.invoiceflowclient.core.kernel.Flag;
import com.dradenix.rpa.invoiceflowclient.core.kernel.Kernel;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.OAuth2Config;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.SystemMonitorConfig;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.exception.AppPropertiesNotFoundException;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration.CommunityConfiguration;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration.CountryConfiguration;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.common.InstallationIdLoader;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OAuth2DataProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(OAuth2DataProvider.class);

    /**
     * Replaced on every refreshIfExpired or authenticate call; fetchUserInfo calls it, so it is
     * null until one of those has run.
     */
    private AuthorizationCodeFlowWithPkce authorizationCodeFlowWithPkce;

    /**
     * Profile fields filled from userinfo; after new tokens arrive they keep their old values when
     * userinfo can't be fetched.
     */
    private String kcId;
    private String kcUserName;
    private String kcName;
    private String kcMail;

    /**
     * In-memory tokens; isAuthenticated and the getters read only these, never the file.
     */
    private String kcAccessToken;
    private String kcRefreshToken;

    /**
     * Errors are never thrown to the caller: each failure is logged, and only a rejected refresh
     * token changes any state.
     */
    public void refreshIfExpired(OAuth2Config oAuth2Config, CommunityConfiguration communityConfiguration) {
        try {
            LOGGER.info("Authenticating...");

            // The country comes from the file on disk, not from the oAuth2Config argument, and
            // falls back to the first community country.
            CountryConfiguration countryConfiguration = OAuth2ConfigDiskLoader.INSTANCE.loadCountryConfigOrDefault(communityConfiguration);
            authorizationCodeFlowWithPkce = AuthorizationCodeFlowWithPkceFactory.create(countryConfiguration);

            // An empty result covers both a blank token and a token the server rejects, and either
            // one leads to the refresh path.
            Optional<UserInfoResponse> optionalUserInfoResponse = fetchUserInfo(oAuth2Config.getAccessToken());
            if (optionalUserInfoResponse.isPresent()) {
                LOGGER.info("Authenticating using valid token...");
                UserInfoResponse userInfoResponse = optionalUserInfoResponse.get();
                // The tokens are already on disk, so this path updates memory only and saves
                // nothing.
                toToken(userInfoResponse, oAuth2Config.getAccessToken(), oAuth2Config.getRefreshToken());
            } else {
                LOGGER.info("Authenticating using refresh token...");
                // A successful refresh replaces both tokens and saves them.
                AccessTokenResponse accessTokenResponse = authorizationCodeFlowWithPkce.refresh(oAuth2Config.getRefreshToken());
                toToken(accessTokenResponse, countryConfiguration);
            }
        } catch (Exception e) {
            // The error is classified only from the exception's message text.
            OAuth2ErrorResponse oAuth2ErrorResponse = OAuth2ErrorResponse.from(e);
            // An invalid refresh token raises the OAUTH2_INVALID flag, writes an
            // unauthenticated config to disk and clears the in-memory tokens.
            if (oAuth2ErrorResponse.isRefreshTokenInvalid()) {
                LOGGER.info(String.format("Refresh token expired! %s", oAuth2ErrorResponse), e);
                Kernel.INSTANCE.enableFlags(Flag.OAUTH2_INVALID);
                logout();
            } else {
                // Nothing is changed, so a later call can try again with the same stored tokens.
                LOGGER.info("User refresh failed, will retry later", e);
            }
        }
    }

    /**
     * A failed login is only logged and leaves the previous in-memory state as it was.
     */
    public void authenticate(CountryConfiguration countryConfiguration) {
        try {
            LOGGER.info("Authenticating using browser...");

            authorizationCodeFlowWithPkce = AuthorizationCodeFlowWithPkceFactory.create(countryConfiguration);

            // get() blocks the calling thread until the authorization flow has finished.
            AccessTokenResponse accessTokenResponse = authorizationCodeFlowWithPkce.authorize()
                    .get();

            toToken(accessTokenResponse, countryConfiguration);
        } catch (Exception e) {
            LOGGER.error("User login failed", e);
        }
    }

    public void logout() {
        kcAccessToken = null;
        kcRefreshToken = null;
        try {
            OAuth2ConfigDiskLoader.INSTANCE.logout();
        } catch (AppPropertiesNotFoundException e) {
            LOGGER.error("User logout failed", e);
        }
    }

    /**
     * True once tokens have been set in memory during this run, until logout clears them.
     */
    public boolean isAuthenticated() {
        return getAccessToken() != null;
    }

    /**
     * Returns an empty string instead of null when no profile has been loaded.
     */
    public String getName() {
        return kcName == null ? "" : kcName;
    }

    public String getAccessToken() {
        return kcAccessToken;
    }

    public String getRefreshToken() {
        return kcRefreshToken;
    }

    /**
     * Only OAuth2Exception is swallowed; any other exception from the flow client propagates to
     * the caller.
     */
    private Optional<UserInfoResponse> fetchUserInfo(String accessToken) {
        if (StringUtils.isNotBlank(accessToken)) {
            try {
                return Optional.ofNullable(authorizationCodeFlowWithPkce.getUserInfo(accessToken));
            } catch (OAuth2Exception e) {
                LOGGER.debug("Can't get user info", e);
            }
        }

        return Optional.empty();
    }

    /**
     * Stores the tokens before the userinfo call, so the tokens are kept even when that call
     * returns nothing.
     */
    private void toToken(AccessTokenResponse accessTokenResponse, CountryConfiguration countryConfiguration) {
        kcAccessToken = accessTokenResponse.getAccessToken();
        kcRefreshToken = accessTokenResponse.getRefreshToken();

        fetchUserInfo(accessTokenResponse.getAccessToken())
                .ifPresent(
                        userInfoResponse -> {
                            kcId = userInfoResponse.getId();
                            kcUserName = userInfoResponse.getUsername();
                            kcMail = userInfoResponse.getEmail();
                            kcName = userInfoResponse.getName();
                        }
                );

        printUserLoginInfo("Exchanged refresh token");

        try {
            // The username, not the Keycloak ID, goes into the saved config's id; it may be null
            // if no profile was ever fetched.
            OAuth2ConfigDiskLoader.INSTANCE.save(kcUserName, kcAccessToken, kcRefreshToken, countryConfiguration);
            // Runs only after the save succeeds; a failed save skips it.
            tryToCreateInstallationId(countryConfiguration);
        } catch (AppPropertiesNotFoundException e) {
            LOGGER.error("Can't save tokens", e);
        }
    }

    private void toToken(UserInfoResponse userInfoResponse, String accessToken, String refreshToken) {
        kcId = userInfoResponse.getId();
        kcUserName = userInfoResponse.getUsername();
        kcMail = userInfoResponse.getEmail();
        kcName = userInfoResponse.getName();

        kcAccessToken = accessToken;
        kcRefreshToken = refreshToken;

        printUserLoginInfo("Using valid access token");
    }

    private void printUserLoginInfo(String action) {
        LOGGER.info(String.format("User logged in! (%s)", action));
        LOGGER.info("Keycloak ID:   " + kcId);
        LOGGER.info("Username:      " + kcUserName);
        LOGGER.info("Mail:          " + kcMail);
        LOGGER.info("Name:          " + kcName);
    }

    /**
     * Countries without a system monitor config get no installation id.
     */
    private void tryToCreateInstallationId(CountryConfiguration countryConfiguration) {
        SystemMonitorConfig systemMonitorConfig = countryConfiguration.getSystemMonitorConfig();
        if (systemMonitorConfig != null) {
            InstallationIdLoader.loadOrCreate(systemMonitorConfig.getEndpointsBootPing());
        }
    }
}
