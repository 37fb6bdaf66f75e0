/**
 * Exposes the resource service interface, its request and result types, and its exceptions to
 * other modules.
 */
module com.dradenix.rpa.invoiceflowclient.io.resourceservice.api {
    exports com.dradenix.rpa.invoiceflowclient.io.resourceservice.api;
    exports com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.exception;
    exports com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto;
}
