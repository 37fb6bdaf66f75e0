/*
 * Returns the first InvoiceFlowOAuthAccount provider the service loader finds, or empty when none
 * exists; several providers are not ordered.
 */
package com.dradenix.rpa.invoiceflowclient.model.invoiceflow.api.impl.rpa.internal.serviceloader;

import com.dradenix.rpa.invoiceflowclient.model.account.oauth.api.InvoiceFlowOAuthAccount;

import java.util.Optional;

public class InvoiceFlowOAuthAccountFactory {

    public static Optional<InvoiceFlowOAuthAccount> loadInvoiceFlowOAuthAccount() {
        return FactoryUtil.load(InvoiceFlowOAuthAccount.class)
              .findFirst();
    }

}
