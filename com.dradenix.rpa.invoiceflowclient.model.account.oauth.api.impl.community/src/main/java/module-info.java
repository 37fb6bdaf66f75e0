/**
 * Declares the community OAuth account module. It reads configuration, invoice retrieval and
 * invoice index utilities. It supplies CommunityInvoiceFlowOAuthAccount as the
 * InvoiceFlowOAuthAccount service, and finds InvoiceRetriever implementations through the service
 * loader.
 */
module com.dradenix.rpa.invoiceflowclient.model.account.oauth.api.impl.community {
    requires com.dradenix.rpa.invoiceflowclient.model.account.oauth.api;
    requires com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api;
    requires com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api;
    requires com.dradenix.rpa.invoiceflowclient.model.invoice.util;

    requires org.slf4j;
    requires com.google.gson;
    requires com.google.common;

    uses com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.InvoiceRetriever;

    provides com.dradenix.rpa.invoiceflowclient.model.account.oauth.api.InvoiceFlowOAuthAccount
            with com.dradenix.rpa.invoiceflowclient.model.account.oauth.api.impl.community.CommunityInvoiceFlowOAuthAccount;
}
