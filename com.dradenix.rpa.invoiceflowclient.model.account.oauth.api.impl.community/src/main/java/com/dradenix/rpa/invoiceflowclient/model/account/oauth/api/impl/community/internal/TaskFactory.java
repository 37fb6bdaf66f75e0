/*
 * Builds the community tasks for one OAuth config and points both at the shared index folder,
 * Index.LOCATION, under the user's home. createInvoiceRetrieverTask returns the receiver task that
 * downloads invoices; createInvoiceFeedbackTask returns the task that confirms picked-up invoices.
 */
package com.dradenix.rpa.invoiceflowclient.model.account.oauth.api.impl.community.internal;

import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.OAuth2Config;

/**
 * Factory for tasks.
 */
public class TaskFactory {

    /**
     * Creates a new InvoiceReceiverTask.
     *
     * @param oAuth2Config The OAuth2 config of an organization
     * @return Task
     */
    public static Task createInvoiceRetrieverTask(OAuth2Config oAuth2Config) {
        return new InvoiceReceiverTask(oAuth2Config, Index.LOCATION);
    }

    /**
     * Creates a new InvoiceFeedbackTask.
     *
     * @param oAuth2Config The OAuth2 config of an organization
     * @return Task
     */
    public static Task createInvoiceFeedbackTask(OAuth2Config oAuth2Config) {
        return new InvoiceFeedbackTask(oAuth2Config, Index.LOCATION);
    }

}
