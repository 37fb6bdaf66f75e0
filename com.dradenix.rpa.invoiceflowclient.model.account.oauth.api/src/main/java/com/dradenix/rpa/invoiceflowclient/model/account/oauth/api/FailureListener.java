/*
 * Callback passed to processInvoices to report an unauthorized request.
 */
package com.dradenix.rpa.invoiceflowclient.model.account.oauth.api;

@FunctionalInterface
public interface FailureListener {
    void notifyUnauthorized();
}
