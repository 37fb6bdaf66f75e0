/**
 * Exposes the versioning package; its code depends on the Guava library.
 */
module com.dradenix.rpa.invoiceflowclient.core.versioning {
    requires com.google.common;

    exports com.dradenix.rpa.invoiceflowclient.core.versioning;
}
