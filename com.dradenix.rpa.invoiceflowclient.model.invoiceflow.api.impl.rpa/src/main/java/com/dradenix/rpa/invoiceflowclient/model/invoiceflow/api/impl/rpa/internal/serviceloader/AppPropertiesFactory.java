/*
 * Picks the configuration from whichever properties loader provider yields one first in priority
 * order.
 */
package com.dradenix.rpa.invoiceflowclient.model.invoiceflow.api.impl.rpa.internal.serviceloader;

import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.AppPropertiesLoader;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.AppPropertiesLoaderOrder;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.AppProperties;

import java.util.Comparator;
import java.util.Optional;
import java.util.ServiceLoader;

/**
 * Service loader for instances of {@link AppProperties}
 * <p>
 * Searches for a module that implements {@link AppPropertiesLoader}.
 * If multiple available, first by priority will be retrieved and loaded.
 * Priority specified by {@link AppPropertiesLoaderOrder}
 */
@SuppressWarnings("java:S6057")
public class AppPropertiesFactory {

    /**
     * Providers are sorted by their annotation's order value, lowest first, before any is
     * instantiated. Each is then created and asked to load in turn, and findFirst stops at the
     * first non-empty result. With orders 2 and 1, the order-1 loader is tried first; the order-2
     * loader is tried only if that returns empty.
     */
    public static Optional<AppProperties> loadAppProperties() {
        return FactoryUtil.load(AppPropertiesLoader.class)
                .stream()
                .sorted(Comparator.comparingInt(provider ->
                        provider.type().getAnnotation(AppPropertiesLoaderOrder.class).order()))
                .map(ServiceLoader.Provider::get)
                .map(AppPropertiesLoader::load)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .findFirst();
    }

}
