/*
 * Carries one country's settings from the community configuration: identifying names, service
 * endpoint URLs, identity-server client settings, system monitor settings and support links. Gson
 * fills each field from the JSON key of the same name, since none carries a SerializedName.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration;

import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.SystemMonitorConfig;

import java.util.List;

public class CountryConfiguration {
    private final String country;
    private final String countryName;
    private final String communityName;
    private final OAuth2Urls urls;
    private final KeycloakConfiguration keycloakConfiguration;
    private final SystemMonitorConfig systemMonitorConfig;
    private final List<SupportUrl> supportUrls;

    /**
     * Parameter order differs from field order: supportUrls comes before keycloakConfiguration, so
     * positional callers must follow this signature.
     */
    public CountryConfiguration(String country,
                                 String countryName,
                                 String communityName,
                                 OAuth2Urls urls,
                                 List<SupportUrl> supportUrls,
                                 KeycloakConfiguration keycloakConfiguration,
                                 SystemMonitorConfig systemMonitorConfig) {
        this.country = country;
        this.countryName = countryName;
        this.communityName = communityName;
        this.urls = urls;
        this.keycloakConfiguration = keycloakConfiguration;
        this.systemMonitorConfig = systemMonitorConfig;
        this.supportUrls = supportUrls;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCommunityName() {
        return communityName;
    }

    public OAuth2Urls getUrls() {
        return urls;
    }

    public KeycloakConfiguration getKeycloakConfiguration() {
        return keycloakConfiguration;
    }

    /**
     * The loader reads this both to install the kernel monitor and to build AppProperties.
     */
    public SystemMonitorConfig getSystemMonitorConfig() {
        return systemMonitorConfig;
    }

    /**
     * Unlike CommunityConfiguration.getCountries, returns the stored list itself without wrapping
     * it.
     */
    public List<SupportUrl> getSupportUrls() {
        return supportUrls;
    }

    @Override
    public String toString() {
        return "CountryConfiguration{" +
                "country='" + country + '\'' +
                ", countryName='" + countryName + '\'' +
                ", communityName='" + communityName + '\'' +
                ", urls=" + urls +
                ", keycloakConfiguration=" + keycloakConfiguration +
                ", systemMonitorConfig=" + systemMonitorConfig +
                ", supportUrls=" + supportUrls +
                '}';
    }
}
