/**
 * Exports the DNS cache setup package and uses SLF4J for logging.
 */
module com.dradenix.rpa.invoiceflowclient.core.networking {
    exports com.dradenix.rpa.invoiceflowclient.core.networking;

    requires org.slf4j;
}
