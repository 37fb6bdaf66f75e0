/**
 * Default method to extract archives
 */
module com.dradenix.rpa.invoiceflowclient.io.filesystem.api.impl.disk {
    requires com.dradenix.rpa.invoiceflowclient.io.filesystem.api;
    requires org.slf4j;

    // Registers DiskFileSystem as the implementation that ServiceLoader returns to modules looking
    // up the FileSystem service.
    provides com.dradenix.rpa.invoiceflowclient.io.filesystem.api.FileSystem with com.dradenix.rpa.invoiceflowclient.io.filesystem.api.impl.disk.DiskFileSystem;
}
