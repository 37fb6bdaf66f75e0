/**
 * Spec for the InvoiceFlow API
 */
module com.dradenix.rpa.invoiceflowclient.model.invoiceflow.api {
    // Required because the exported InvoiceFlow interface uses the kernel's Flag type in its
    // signatures.
    requires com.dradenix.rpa.invoiceflowclient.core.kernel;
    exports com.dradenix.rpa.invoiceflowclient.model.invoiceflow.api;
}
