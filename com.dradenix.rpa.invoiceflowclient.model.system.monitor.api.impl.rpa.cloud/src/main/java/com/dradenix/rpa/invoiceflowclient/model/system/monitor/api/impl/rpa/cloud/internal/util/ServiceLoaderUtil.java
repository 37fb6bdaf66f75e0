/*
 * Looks up the first ResourceService provider registered with ServiceLoader and throws IOException
 * when there is none.
 */
package com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.util;

import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.ResourceService;

import java.io.IOException;
import java.util.ServiceLoader;

public class ServiceLoaderUtil {

    public static ResourceService getResourceService() throws IOException {
        return ServiceLoader.load(ResourceService.class).findFirst()
                .orElseThrow(() -> new IOException("There's no resource service implementation available"));
    }
}
