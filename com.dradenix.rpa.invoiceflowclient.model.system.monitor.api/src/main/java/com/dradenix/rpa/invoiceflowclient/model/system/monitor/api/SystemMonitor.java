/*
 * Declares a monitor contract whose calls take loaded application properties; resource
 * verification also takes a listener for callbacks.
 */
package com.dradenix.rpa.invoiceflowclient.model.system.monitor.api;

import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.AppProperties;

public interface SystemMonitor {

    void verifyResources(AppProperties appProperties, SystemMonitorListener systemMonitorListener);

    void onOAuth2Unauthorized(AppProperties appProperties);

    void registerBoot();
}
