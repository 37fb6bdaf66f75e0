/*
 * Marker kept at runtime so reflection can read what configuration an InvoiceRetriever
 * implementation needs.
 */
package com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation used at runtime and maps {@link InvoiceRetriever} to additional configuration needs
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface InvoiceRetrieverMetadata {
    /**
     * Has no default, so every use must set it explicitly.
     */
    boolean hasOAuth2Support();
}
