/**
 * Exports only the file-system API package for other modules to use.
 */
module com.dradenix.rpa.invoiceflowclient.io.filesystem.api {

    exports com.dradenix.rpa.invoiceflowclient.io.filesystem.api;
}
