package com.dradenix.rpa.invoiceflowclient.model.account.oauth.api;

import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.OAuth2Config;

/**
 * Interface for communicating with the invoiceflow, using OAuth for authentication.
 */
public interface InvoiceFlowOAuthAccount {

    /**
     * Main method for processing the invoices that are stored in the invoiceflow.
     *
     * @param oAuthProperties The OAuth2 configuration to use.
     *
     * @param failureListener Functional interface used to inform when the request is
     *     unauthorized.
     */
    void processInvoices(OAuth2Config oAuthProperties, FailureListener failureListener);
}
