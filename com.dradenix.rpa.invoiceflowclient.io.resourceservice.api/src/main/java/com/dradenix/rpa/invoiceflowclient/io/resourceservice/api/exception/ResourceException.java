/*
 * Checked exception for a resource that can't be fetched, read or modified.
 */
package com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.exception;

import java.io.IOException;

public class ResourceException extends IOException {

  public ResourceException(String message) {
    super(message);
  }

  public ResourceException(String message, Throwable cause) {
    super(message, cause);
  }
}
