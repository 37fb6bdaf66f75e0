/**
 * Declares the community-based properties loader module. It supplies an AppPropertiesLoader
 * implementation through the service loader and finds ResourceService implementations the same
 * way. It also exposes its UI and configuration packages only to the frameworks that need to reach
 * them.
 */
module com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity {
    requires com.dradenix.rpa.invoiceflowclient.core.kernel;
    requires com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api;
    requires com.dradenix.rpa.invoiceflowclient.core.propertiesloader.common;
    requires com.dradenix.rpa.invoiceflowclient.io.resourceservice.api;

    requires java.desktop;
    requires org.slf4j;
    requires com.google.common;
    requires com.google.gson;
    requires jdk.unsupported;
    requires javafx.controls;
    requires javafx.graphics;
    requires org.apache.commons.lang3;
    requires java.net.http;
    requires com.giannivanhoecke.oauth.desktop;

    // Exported only to javafx.graphics so that the JavaFX launcher can create and call the UI
    // classes in this package.
    exports com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.ui to javafx.graphics;
    // Opened to Gson so it can reflectively set the private, mostly final fields of the
    // configuration classes while parsing JSON. Without this, deserialization fails at runtime
    // with an access error.
    opens com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.configuration to com.google.gson;

    uses com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.ResourceService;

    provides com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.AppPropertiesLoader
            with com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.AppPropertiesUpCommunityLoader;
}
