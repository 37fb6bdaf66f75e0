/*
 * Checked exception for application properties that can't be found, read or written.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.exception;

import java.io.IOException;

public class AppPropertiesNotFoundException extends IOException {

  public AppPropertiesNotFoundException(String message, Throwable cause) {
    super(message, cause);
  }
}
