/**
 * This module contains the api for invoice fetching
 */
module com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api {
    requires org.slf4j;
    requires com.google.common;

    // Exports the retriever contract packages: the interface and annotation, the data types it
    // exchanges, and its checked exception.
    exports com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api;
    exports com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto;
    exports com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.exception;

}
