/*
 * A single-method contract that yields AppProperties inside an Optional, so callers handle absence
 * without null.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api;

import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.AppProperties;

import java.util.Optional;

public interface AppPropertiesLoader {

  Optional<AppProperties> load();
}
