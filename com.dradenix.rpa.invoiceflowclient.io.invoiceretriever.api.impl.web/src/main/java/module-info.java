/**
 * Declares the web-based implementation module of the invoice retriever API. It talks HTTP through
 * whichever ResourceService the service loader finds, and reads the invoice service's JSON with
 * Gson.
 */
module com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.impl.web {
    requires com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api;
    requires com.dradenix.rpa.invoiceflowclient.io.resourceservice.api;
    requires org.slf4j;
    requires com.google.gson;

    uses com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.ResourceService;

    // Lets ServiceLoader lookups of InvoiceRetriever find WebInvoiceRetriever.
    provides com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.InvoiceRetriever with com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.impl.web.WebInvoiceRetriever;
}
