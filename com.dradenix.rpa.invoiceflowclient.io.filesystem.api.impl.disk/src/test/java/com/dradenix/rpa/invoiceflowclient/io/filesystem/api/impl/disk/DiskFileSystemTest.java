/*
 * Tests DiskFileSystem.extract with zips built in a temporary folder, where each file entry holds
 * its own name as content, so every extracted file shows which entry it came from. When the last
 * argument is true, a single root folder is expected to be stripped only if the archive has one.
 * An entry that climbs out of the target must fail with an IOException and write nothing outside.
 */
package com.dradenix.rpa.invoiceflowclient.io.filesystem.api.impl.disk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiskFileSystemTest {

    @TempDir
    Path folder;

    private final DiskFileSystem fileSystem = new DiskFileSystem();

    @Test
    void updateArchiveIsExtractedWithoutItsRootFolderOnlyWhenItHasOne() throws Exception {
        Path app = Files.createDirectories(folder.resolve("app"));
        // All entries sit under client-1.0.1/, so with true they land directly in app, for example
        // version.txt instead of client-1.0.1/version.txt.
        fileSystem.extract(zip("update.zip", "client-1.0.1/", "client-1.0.1/version.txt", "client-1.0.1/lib/app/a.jar"),
                app.toString(), true);
        assertEquals("client-1.0.1/version.txt", Files.readString(app.resolve("version.txt")));
        assertEquals("client-1.0.1/lib/app/a.jar", Files.readString(app.resolve("lib/app/a.jar")));

        // A flat archive has no root folder to strip, so its paths are kept; it also overwrites
        // the version.txt from the first extraction.
        fileSystem.extract(zip("flat.zip", "version.txt", "lib/app/b.jar"), app.toString(), true);
        assertEquals("version.txt", Files.readString(app.resolve("version.txt")));
        assertEquals("lib/app/b.jar", Files.readString(app.resolve("lib/app/b.jar")));
    }

    @Test
    void entryEscapingTheTargetFolderIsRefused() throws Exception {
        Path app = Files.createDirectories(folder.resolve("app"));
        File archive = zip("evil.zip", "../outside.txt");

        // "../outside.txt" would resolve to the folder above app; extraction must throw and create
        // nothing there.
        assertThrows(IOException.class, () -> fileSystem.extract(archive, app.toString(), false));
        assertFalse(Files.exists(folder.resolve("outside.txt")));
    }

    /**
     * Each file entry holds its own name as content.
     */
    private File zip(String name, String... entries) throws IOException {
        // Names ending in "/" become directory entries with no content.
        Path archive = folder.resolve(name);
        try (OutputStream out = Files.newOutputStream(archive); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                if (!entry.endsWith("/")) {
                    zip.write(entry.getBytes(StandardCharsets.UTF_8));
                }
                zip.closeEntry();
            }
        }
        return archive.toFile();
    }
}
