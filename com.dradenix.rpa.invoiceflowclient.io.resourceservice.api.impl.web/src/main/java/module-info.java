/**
 * Declares the web-based implementation module of the resource service API, which uses SLF4J and
 * the JDK HTTP client.
 */
module com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.impl.web {
    requires com.dradenix.rpa.invoiceflowclient.io.resourceservice.api;
    requires org.slf4j;
    requires java.net.http;
    // Lets ServiceLoader lookups of ResourceService find WebResourceService.
    provides com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.ResourceService with com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.impl.web.WebResourceService;
}
