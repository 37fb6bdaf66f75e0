/*
 * Declares a contract of two no-result calls: bootstrap, which takes Flag values, and teardown,
 * which takes none.
 */
package com.dradenix.rpa.invoiceflowclient.model.invoiceflow.api;

import com.dradenix.rpa.invoiceflowclient.core.kernel.Flag;

/**
 * InvoiceFlow API
 */
public interface InvoiceFlow {
    /**
     * Varargs, so callers may pass no flags at all.
     */
    void bootstrap(Flag ... flags);

    void teardown();
}
