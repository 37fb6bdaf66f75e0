/*
 * Pairs a language with a support page URI. Gson's built-in URI adapter parses the url string, and
 * a malformed value makes deserialization fail.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration;

import java.net.URI;

public class SupportUrl {
    private final String language;
    private final URI url;

    public SupportUrl(String language, URI url) {
        this.language = language;
        this.url = url;
    }

    public String getLanguage() {
        return language;
    }

    public URI getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "SupportUrl{" +
                "language='" + language + '\'' +
                ", url=" + url +
                '}';
    }
}
