/*
 * Callback passed to SystemMonitor.verifyResources; having one abstract method, it can be given as
 * a lambda.
 */
package com.dradenix.rpa.invoiceflowclient.model.system.monitor.api;

@FunctionalInterface
public interface SystemMonitorListener {

    void restartRequired();
}
