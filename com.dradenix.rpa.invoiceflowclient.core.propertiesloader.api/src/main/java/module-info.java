/**
 * Module that exports the loader contract, its DTO package and its exception package, and opens
 * the DTOs to runtime reflection.
 */
module com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api {

  requires org.apache.commons.lang3;

  exports com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api;
  exports com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto;
  exports com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.exception;
  opens com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto;
}
