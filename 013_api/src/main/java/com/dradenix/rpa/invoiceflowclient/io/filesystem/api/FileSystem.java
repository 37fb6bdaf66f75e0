/*
 * Declares a one-method contract that takes a file, a password and a move flag, and may throw
 * IOException.
 */
package com.dradenix.rpa.invoiceflowclient.io.filesystem.api;

import java.io.File;
import java.io.IOException;

public interface FileSystem {

    void extract(File file, String password, boolean isMoveFile) throws IOException;

}
