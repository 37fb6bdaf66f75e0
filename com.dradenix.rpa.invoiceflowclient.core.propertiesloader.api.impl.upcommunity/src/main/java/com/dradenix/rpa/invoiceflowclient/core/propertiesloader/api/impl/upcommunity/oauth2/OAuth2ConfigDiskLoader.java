/*
 * Reads and writes the saved login state (tokens, chosen country and its community endpoint URLs)
 * as one JSON file in a "config" directory, through a single static disk helper. It also picks
 * which country configuration applies: the one whose country matches the saved file, or the first
 * listed one. The token provider calls this loader both to choose a country before signing in and
 * to store tokens afterwards. Every caller shares the helper's search locations, so changing them
 * affects every later load and save.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.oauth2;

import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.OAuth2Config;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.exception.AppPropertiesNotFoundException;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration.CommunityConfiguration;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration.CountryConfiguration;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.common.DiskLoaderUtil;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A single-element enum, so the whole application uses one loader instance.
 */
public enum OAuth2ConfigDiskLoader {
    INSTANCE;

    private static final Logger LOGGER = LoggerFactory.getLogger(OAuth2ConfigDiskLoader.class);

    /**
     * Index into the community's country list used whenever no saved country applies.
     */
    private static final Integer DEFAULT_COMMUNITY_CONFIG_INDEX = 0;

    private static final String PROPERTIES_DIR_NAME = "config";
    private static final String PROPERTIES_FILE_NAME = "rpa-invoice-flow-up-community-config.json";

    /**
     * Built once when the class loads and shared by every method, including the search-location
     * changes made by addLiteralPath and clearPossibleLocations.
     */
    private static final DiskLoaderUtil<OAuth2Config> OAUTH2_CONFIG_DISK_LOADER_UTIL = DiskLoaderUtil.<OAuth2Config>newBuilder()
            .withPropertiesDirName(PROPERTIES_DIR_NAME)
            .withPropertiesFileName(PROPERTIES_FILE_NAME)
            .withClass(OAuth2Config.class)
            .build();

    /**
     * Turns an I/O failure into AppPropertiesNotFoundException, which callers treat as "nothing
     * saved yet".
     */
    public OAuth2Config loadAndGet() throws AppPropertiesNotFoundException {
        try {
            return OAUTH2_CONFIG_DISK_LOADER_UTIL.load();
        } catch (IOException e) {
            throw new AppPropertiesNotFoundException("Can't load properties from disk", e);
        }
    }

    /**
     * Takes the country saved on disk if it appears in the community list, otherwise the first
     * entry. For example, a saved country "BE" with a list [NL, BE] gives BE, and an unreadable
     * file gives NL. Only AppPropertiesNotFoundException is caught here, so other failures reach
     * the caller.
     */
    public CountryConfiguration loadCountryConfigOrDefault(CommunityConfiguration communityConfiguration) {
        try {
            OAuth2Config oAuth2Config = loadAndGet();

            // orElse evaluates its argument first, so the default lookup runs even when a match
            // exists, and an empty country list throws IndexOutOfBoundsException.
            return communityConfiguration
                    .getCountries()
                    .stream()
                    .filter(countryConfiguration -> countryConfiguration.getCountry().equals(oAuth2Config.getCountry()))
                    .findFirst()
                    .orElse(getDefaultCountryConfiguration(communityConfiguration));
        } catch (AppPropertiesNotFoundException e) {
            return getDefaultCountryConfiguration(communityConfiguration);
        }
    }

    /**
     * Combines the tokens with the country's name, community name and four community endpoint URLs
     * into one config, so later loads need no separate country lookup.
     */
    public void save(String id, String accessToken, String refreshToken, CountryConfiguration countryConfiguration) throws AppPropertiesNotFoundException {
        try {
            OAuth2Config oAuth2Config = new OAuth2Config(
                    id,
                    accessToken,
                    refreshToken,
                    countryConfiguration.getCountry(),
                    countryConfiguration.getCommunityName(),
                    countryConfiguration.getUrls().getUpCommunityEndpointRetrieveInvoices(),
                    countryConfiguration.getUrls().getUpCommunityEndpointFeedbackDelivered(),
                    countryConfiguration.getUrls().getUpCommunityEndpointFeedbackProcessed(),
                    countryConfiguration.getUrls().getUpCommunityEndpointFeedbackError()
            );
            save(oAuth2Config);
        } catch (IOException e) {
            throw new AppPropertiesNotFoundException("Can't access properties files on disk", e);
        }
    }

    /**
     * Every save goes through the shared helper, so the file lands in whichever location that
     * helper currently resolves.
     */
    public void save(OAuth2Config oAuth2Config) throws AppPropertiesNotFoundException {
        try {
            OAUTH2_CONFIG_DISK_LOADER_UTIL.save(oAuth2Config);
        } catch (IOException e) {
            throw new AppPropertiesNotFoundException("Can't access properties files on disk", e);
        }
    }

    /**
     * Logging out writes an unauthenticated config rather than removing the file, so later loads
     * still find a file.
     */
    public void logout() throws AppPropertiesNotFoundException {
        try {
            save(OAuth2Config.unauthenticated());
        } catch (IOException e) {
            throw new AppPropertiesNotFoundException("Can't access properties files on disk", e);
        }
    }

    public void testPermissions() {
        OAUTH2_CONFIG_DISK_LOADER_UTIL.testFolderPermissions();
    }

    /**
     * Adds a location for the shared helper to search, for every later load and save.
     */
    public void addLiteralPath(String path) {
        OAUTH2_CONFIG_DISK_LOADER_UTIL.addLiteralPath(path);
    }

    /**
     * Removes every search location from the shared helper; addLiteralPath must then be called
     * before the file can be found again.
     */
    public void clearPossibleLocations() {
        OAUTH2_CONFIG_DISK_LOADER_UTIL.clearPossibleLocations();
    }

    /**
     * Index 0 of the community's country list is the fallback country.
     */
    private CountryConfiguration getDefaultCountryConfiguration(CommunityConfiguration communityConfiguration) {
        return communityConfiguration
                .getCountries()
                .get(DEFAULT_COMMUNITY_CONFIG_INDEX);
    }
}
