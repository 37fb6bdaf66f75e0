/**
 * Declares the kernel module's dependencies and exports two packages, so the internal logging
 * package stays hidden from other modules.
 */
module com.dradenix.rpa.invoiceflowclient.core.kernel {
    requires org.slf4j;
    requires logback.core;
    requires logback.classic;
    requires java.xml;
    requires com.google.common;

    exports com.dradenix.rpa.invoiceflowclient.core.kernel;
}
