/*
 * Picks an InvoiceRetriever by discovering providers with Java's ServiceLoader and keeping those
 * whose class metadata reports OAuth 2.0 support.
 */
package com.dradenix.rpa.invoiceflowclient.model.account.oauth.api.impl.community.internal.serviceloader;

import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.InvoiceRetriever;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.InvoiceRetrieverMetadata;

import java.util.ServiceLoader;

public class InvoiceRetrieverFactory {
    /**
     * The first implementation that supports OAuth 2.0. will be used.
     *
     * @return InvoiceRetriever the expected InvoiceRetriever
     */
    public static InvoiceRetriever create() {
        // The annotation is read from Provider.type() before get(), so only the chosen provider is
        // instantiated. Ties are resolved by ServiceLoader discovery order. If nothing matches,
        // this throws RuntimeException and never returns null.
        return ServiceLoader
                .load(InvoiceRetriever.class)
                .stream()
                .filter(s -> s.type()
                        .getAnnotation(InvoiceRetrieverMetadata.class)
                        .hasOAuth2Support())
                .map(ServiceLoader.Provider::get)
                .findFirst()
                .orElseThrow(() -> new RuntimeException(
                        "FATAL: there's no invoice retriever implementation available"));
    }
}
