/**
 * Exports the monitor API package; requires the properties loader API, whose AppProperties type
 * its signatures use.
 */
module com.dradenix.rpa.invoiceflowclient.model.system.monitor.api {

    requires com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api;
    exports com.dradenix.rpa.invoiceflowclient.model.system.monitor.api;
}
