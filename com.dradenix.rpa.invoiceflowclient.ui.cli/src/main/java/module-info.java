/**
 * Command-line module needing the kernel, invoice-flow API and SLF4J; it finds an InvoiceFlow
 * provider through ServiceLoader.
 */
module com.dradenix.rpa.invoiceflowclient.ui.cli {
    requires com.dradenix.rpa.invoiceflowclient.core.kernel;
    requires com.dradenix.rpa.invoiceflowclient.model.invoiceflow.api;
    requires org.slf4j;
    uses com.dradenix.rpa.invoiceflowclient.model.invoiceflow.api.InvoiceFlow;
}
