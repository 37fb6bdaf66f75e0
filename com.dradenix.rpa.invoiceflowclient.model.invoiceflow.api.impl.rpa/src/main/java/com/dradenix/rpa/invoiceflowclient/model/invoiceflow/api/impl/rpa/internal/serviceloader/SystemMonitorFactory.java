/*
 * Returns the first SystemMonitor provider the service loader finds, or empty; with several,
 * iteration order decides.
 */
package com.dradenix.rpa.invoiceflowclient.model.invoiceflow.api.impl.rpa.internal.serviceloader;

import com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.SystemMonitor;

import java.util.Optional;

public class SystemMonitorFactory {

    public static Optional<SystemMonitor> loadSystemMonitor() {
        return FactoryUtil.load(SystemMonitor.class)
              .findFirst();
    }

}
