/*
 * Thin wrapper around ServiceLoader lookup for the factories in this package.
 */
package com.dradenix.rpa.invoiceflowclient.model.invoiceflow.api.impl.rpa.internal.serviceloader;

import java.io.IOException;
import java.util.ServiceLoader;

class FactoryUtil {

    /**
     * Turns any Throwable from the lookup, errors included, into a checked IOException that keeps
     * it as the cause.
     */
    static <S> ServiceLoader<S> loadChecked(Class<S> service) throws IOException {
        try {
            return load(service);
        } catch (Throwable t) {
            throw new IOException(t);
        }
    }

    static <S> ServiceLoader<S> load(Class<S> service) {
        return ServiceLoader.load(service);
    }
}
