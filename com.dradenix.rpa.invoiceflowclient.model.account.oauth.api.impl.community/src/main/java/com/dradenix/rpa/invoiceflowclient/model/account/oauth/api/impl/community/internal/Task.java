/*
 * Common contract for the community tasks: one run that may fail with InvoiceRetrieverException.
 */
package com.dradenix.rpa.invoiceflowclient.model.account.oauth.api.impl.community.internal;

import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.exception.InvoiceRetrieverException;

public interface Task {

    void run() throws InvoiceRetrieverException;

}
