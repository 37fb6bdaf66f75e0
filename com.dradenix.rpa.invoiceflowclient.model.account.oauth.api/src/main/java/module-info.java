/**
 * The module info for a invoiceFlow OAuth flow.
 */
module com.dradenix.rpa.invoiceflowclient.model.account.oauth.api {
	// Exposes both interfaces to other modules.
	exports com.dradenix.rpa.invoiceflowclient.model.account.oauth.api;
	// Supplies OAuth2Config, used by processInvoices.
	requires com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api;
}
