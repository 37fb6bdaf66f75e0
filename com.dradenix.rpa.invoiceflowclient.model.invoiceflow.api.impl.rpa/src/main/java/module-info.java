/**
 * Declares the module that supplies an InvoiceFlow implementation to the service loader, and names
 * the three services that implementation looks up at runtime.
 */
module com.dradenix.rpa.invoiceflowclient.model.invoiceflow.api.impl.rpa {
    requires org.slf4j;
    requires com.dradenix.rpa.invoiceflowclient.core.kernel;
    requires com.dradenix.rpa.invoiceflowclient.core.networking;
    requires com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api;
    requires com.dradenix.rpa.invoiceflowclient.core.propertiesloader.common;
    requires com.dradenix.rpa.invoiceflowclient.core.versioning;
    requires com.dradenix.rpa.invoiceflowclient.model.account.oauth.api;
    requires com.dradenix.rpa.invoiceflowclient.model.invoiceflow.api;
    requires com.dradenix.rpa.invoiceflowclient.model.system.monitor.api;

    provides com.dradenix.rpa.invoiceflowclient.model.invoiceflow.api.InvoiceFlow
            with com.dradenix.rpa.invoiceflowclient.model.invoiceflow.api.impl.rpa.RpaInvoiceFlow;

    // These uses clauses let ServiceLoader.load find providers of the properties loader, the OAuth
    // account and the system monitor from inside this module.
    uses com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.AppPropertiesLoader;
    uses com.dradenix.rpa.invoiceflowclient.model.account.oauth.api.InvoiceFlowOAuthAccount;
    uses com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.SystemMonitor;
}
