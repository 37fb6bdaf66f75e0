/*
 * Finds a ResourceService implementation through the Java ServiceLoader and returns the first
 * provider found, throwing an IOException when none is registered.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.util;

import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.ResourceService;

import java.io.IOException;
import java.util.ServiceLoader;

public class ServiceLoaderUtil {

    public static ResourceService getResourceService() throws IOException {

        final ServiceLoader<ResourceService> serviceLoader = ServiceLoader.load(ResourceService.class);

        // With several providers registered, the one chosen depends on classpath or module order;
        // an empty result becomes a checked exception rather than null.
        return serviceLoader.findFirst()
                .orElseThrow(() -> new IOException("There's no resource service implementation available"));
    }
}
