/*
 * Copies a given source file to a directory and file name chosen at call time, creating missing
 * parent folders and replacing any file already at the target.
 */
package com.dradenix.rpa.invoiceflowclient.model.invoice.util.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class CopyFile {

    private final File source;

    private CopyFile(File source) {
        this.source = source;
    }

    public File toDestination(String path, String filename) throws IOException {
        try {
            Path source = this.source.toPath();
            // Path.of rejects malformed strings with InvalidPathException, an unchecked exception;
            // the catch rewraps it so callers handle only IOException.
            Path destination = Path.of(path, filename);
            Files.createDirectories(destination.getParent());

            return Files.copy(source, destination, StandardCopyOption.REPLACE_EXISTING).toFile();
        } catch (InvalidPathException e) {
            throw new IOException(e);
        }
    }

    public static CopyFile fromSource(File source) {
        return new CopyFile(source);
    }
}
