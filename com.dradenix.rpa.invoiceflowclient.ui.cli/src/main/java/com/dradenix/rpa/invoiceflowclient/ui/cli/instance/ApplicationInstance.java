/*
 * Starts the application. run stores the arguments, loads the first InvoiceFlow provider from
 * ServiceLoader, bootstraps it with the argument flags, then registers a JVM shutdown hook that
 * calls teardown on it.
 */
package com.dradenix.rpa.invoiceflowclient.ui.cli.instance;

import com.dradenix.rpa.invoiceflowclient.model.invoiceflow.api.InvoiceFlow;
import com.dradenix.rpa.invoiceflowclient.ui.cli.arg.ApplicationArguments;

import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationInstance {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationInstance.class);

    private ApplicationArguments applicationArguments;
    private InvoiceFlow invoiceFlow;

    public void run(ApplicationArguments applicationArguments) {
        LOGGER.info("Loading modules...");
        this.applicationArguments = applicationArguments;
        // If no provider exists, startup fails here with a RuntimeException before anything is
        // bootstrapped.
        this.invoiceFlow = ServiceLoader.load(InvoiceFlow.class)
                .findFirst()
                .orElseThrow(() -> new RuntimeException("There's no invoice flow implementation available"));

        LOGGER.info("Bootstrapping modules...");
        this.invoiceFlow.bootstrap(applicationArguments.asKernelFlags());

        // The hook is registered only after bootstrap returns, so a bootstrap that throws never
        // leads to teardown.
        this.registerShutdownHook();

        LOGGER.info("App is running!");
    }

    private void registerShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            invoiceFlow.teardown();
            LOGGER.info("All done.");
        }));
    }
}
