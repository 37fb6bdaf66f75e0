/*
 * Declares a one-method contract that extracts an archive into a target folder, optionally
 * dropping the archive's root folder, and may throw IOException.
 */
package com.dradenix.rpa.invoiceflowclient.io.filesystem.api;

import java.io.File;
import java.io.IOException;

public interface FileSystem {

    void extract(File archive, String to, boolean skipRootFolderInArchive) throws IOException;

}
