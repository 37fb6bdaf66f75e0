/**
 * Exports the file-copy and index packages, and opens the index package to Gson so it can read and
 * write its fields reflectively.
 */
module com.dradenix.rpa.invoiceflowclient.model.invoice.util {
  requires org.slf4j;
  requires com.google.gson;
  exports com.dradenix.rpa.invoiceflowclient.model.invoice.util.file;
  exports com.dradenix.rpa.invoiceflowclient.model.invoice.util.index;
  opens com.dradenix.rpa.invoiceflowclient.model.invoice.util.index to com.google.gson;
}
