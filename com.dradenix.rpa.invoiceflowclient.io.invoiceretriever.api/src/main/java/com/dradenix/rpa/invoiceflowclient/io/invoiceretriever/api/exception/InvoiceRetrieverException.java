/*
 * Checked exception that retrieval and feedback methods declare, carrying a message and optionally
 * the underlying cause.
 */
package com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.exception;

/**
 * Common exception usable by implementations
 */
public class InvoiceRetrieverException extends Exception {
    public InvoiceRetrieverException(final String message) {
        super(message);
    }

    /**
     * Keeps the cause so its stack trace stays available.
     */
    public InvoiceRetrieverException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
