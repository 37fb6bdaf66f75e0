/*
 * Holds the parsed community configuration document: the list of per-country settings that Gson
 * fills from the fetched JSON.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration;

import java.util.Collections;
import java.util.List;

public class CommunityConfiguration {
    private final List<CountryConfiguration> countries;

    public CommunityConfiguration(List<CountryConfiguration> countries) {
        this.countries = countries;
    }

    /**
     * Returns a read-only view of the stored list, not a copy.
     */
    public List<CountryConfiguration> getCountries() {
        return Collections.unmodifiableList(countries);
    }

    @Override
    public String toString() {
        return "CommunityConfiguration{" +
                "countries=" + countries +
                '}';
    }
}
