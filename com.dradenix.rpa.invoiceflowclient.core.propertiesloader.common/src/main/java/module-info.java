/**
 * Declares the module that loads and saves the installation ID as JSON on disk, and opens its
 * package to Gson so Gson can fill private fields reflectively.
 */
module com.dradenix.rpa.invoiceflowclient.core.propertiesloader.common {
    requires com.dradenix.rpa.invoiceflowclient.core.kernel;
    requires org.slf4j;
    requires com.google.common;
    requires com.google.gson;
    requires org.apache.commons.lang3;
    requires jdk.unsupported;

    exports com.dradenix.rpa.invoiceflowclient.core.propertiesloader.common;

    // needs to be open for the sake of GSON deserialization
    opens com.dradenix.rpa.invoiceflowclient.core.propertiesloader.common to com.google.gson;
}
