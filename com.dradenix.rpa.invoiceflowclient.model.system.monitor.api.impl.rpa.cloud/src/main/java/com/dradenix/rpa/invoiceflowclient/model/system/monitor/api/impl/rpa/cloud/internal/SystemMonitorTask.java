/*
 * Contract for a monitor task that takes the app properties and reports an outcome.
 */
package com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal;

import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.AppProperties;

public interface SystemMonitorTask {

  SystemMonitorTaskOutcome run(final AppProperties appProperties);

}
