/*
 * Common view of an operation result: a numeric result code plus optional text content.
 */
package com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto;

public interface Result {
  int getResultCode();

  /**
   * @return if content exists then it will be present here as a string
   */
  String getContent();
}
