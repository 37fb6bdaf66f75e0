/*
 * Unpacks a zip file into a target folder on disk, optionally dropping a prefix shared by every
 * entry name. extract puts the archive, target and options into the SLF4J MDC. It reads the
 * archive once in archiveHasRootFolder to decide whether stripping applies, then a second time in
 * extractAllFiles to write entries through newZipSlipProtectedPath. A finally block removes the
 * MDC keys so later logging on the thread does not see them.
 */
package com.dradenix.rpa.invoiceflowclient.io.filesystem.api.impl.disk;

import com.dradenix.rpa.invoiceflowclient.io.filesystem.api.FileSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class DiskFileSystem implements FileSystem {
    private static final Logger LOGGER = LoggerFactory.getLogger(DiskFileSystem.class);
    private static final String LOGGER_MDC_KEY_EXTRACT_ARCHIVE = "extractArchive";
    private static final String LOGGER_MDC_KEY_EXTRACT_TO = "extractTo";
    private static final String LOGGER_MDC_KEY_EXTRACT_REMOVE_ROOT_FOLDER = "extractRemoveRootFolder";
    private static final String LOGGER_MDC_KEY_EXTRACT_CURRENT_FILENAME = "extractCurrentFilename";

    @Override
    public void extract(File archive, String to, boolean skipRootFolderInArchive) throws IOException {
        MDC.put(LOGGER_MDC_KEY_EXTRACT_ARCHIVE, archive.getAbsolutePath());
        MDC.put(LOGGER_MDC_KEY_EXTRACT_TO, to);
        LOGGER.info("Opening archive");
        try {
            // Short-circuit: the extra scan of the archive happens only when stripping was
            // requested.
            var removeRootFolder = skipRootFolderInArchive && archiveHasRootFolder(archive);
            MDC.put(LOGGER_MDC_KEY_EXTRACT_REMOVE_ROOT_FOLDER, String.valueOf(removeRootFolder));
            extractAllFiles(archive, Path.of(to), removeRootFolder);
            LOGGER.info("Extraction completed successfully");
        } finally {
            MDC.remove(LOGGER_MDC_KEY_EXTRACT_CURRENT_FILENAME);
            MDC.remove(LOGGER_MDC_KEY_EXTRACT_REMOVE_ROOT_FOLDER);
            MDC.remove(LOGGER_MDC_KEY_EXTRACT_TO);
            MDC.remove(LOGGER_MDC_KEY_EXTRACT_ARCHIVE);
        }
    }

    /**
     * True when the first entry is a folder and every entry name begins with its name: "app/",
     * "app/bin/run" gives true, "app/x", "lib/y" or a first entry that is a file gives false, and
     * an empty archive gives false.
     */
    private boolean archiveHasRootFolder(File archive) throws IOException {
        List<String> filenamesInArchive = new ArrayList<>();

        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(archive))) {
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            while (zipEntry != null) {
                filenamesInArchive.add(zipEntry.getName());

                zipEntry = zipInputStream.getNextEntry();
            }
            zipInputStream.closeEntry();
        }

        if (filenamesInArchive.isEmpty()) {
            return false;
        }

        String firstEntry = filenamesInArchive.get(0);
        return (firstEntry.endsWith("/") || firstEntry.endsWith("\\")) && filenamesInArchive.stream()
                .allMatch(filename -> filename.startsWith(firstEntry));
    }

    private void extractAllFiles(File archive, Path to, boolean removeRootFolder) throws IOException {
        String rootFolderName = null;
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(archive))) {
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            while (zipEntry != null) {
                String currentZipEntryName = zipEntry.getName();
                MDC.put(LOGGER_MDC_KEY_EXTRACT_CURRENT_FILENAME, currentZipEntryName);

                // the first entry in the archive is taken as the root folder
                rootFolderName = rootFolderName == null ? currentZipEntryName : rootFolderName;
                // With root "app/", the entry "app/bin/run" becomes "bin/run" and "app/" itself
                // becomes empty.
                if (removeRootFolder && currentZipEntryName.startsWith(rootFolderName)) {
                    currentZipEntryName = currentZipEntryName.substring(rootFolderName.length());
                }

                // An emptied name is the stripped root entry, so nothing is created for it.
                if (!currentZipEntryName.equals("")) {
                    boolean isDirectory = currentZipEntryName.endsWith("/") || currentZipEntryName.endsWith("\\");
                    Path newPath = newZipSlipProtectedPath(currentZipEntryName, to);

                    if (isDirectory) {
                        Files.createDirectories(newPath);
                    } else {
                        // Parents are created here because an archive may list a file without, or
                        // before, its directory entries.
                        if (newPath.getParent() != null && Files.notExists(newPath.getParent())) {
                            Files.createDirectories(newPath.getParent());
                        }
                        // Copies only the current entry's bytes, since the zip stream ends at the
                        // entry boundary; an existing file is overwritten.
                        Files.copy(zipInputStream, newPath, StandardCopyOption.REPLACE_EXISTING);
                        // Every extracted file is marked executable, whatever its content.
                        newPath.toFile().setExecutable(true);
                    }
                }

                // Cleared per entry so later log lines do not carry a stale entry name.
                MDC.remove(LOGGER_MDC_KEY_EXTRACT_CURRENT_FILENAME);
                zipEntry = zipInputStream.getNextEntry();
            }
            zipInputStream.closeEntry();
        }
    }

    /**
     * With target "/out", the entry "../etc/x" normalizes to "/etc/x", which lies outside "/out".
     * An IOException then stops the extraction, and files already written stay in place.
     * Path.startsWith compares whole name elements, so "/outside" does not count as inside "/out".
     */
    private Path newZipSlipProtectedPath(String currentZipEntryName, Path targetFolder) throws IOException {
        Path targetFolderResolved = targetFolder.resolve(currentZipEntryName);

        // make sure normalized file still has targetFolder as its prefix,
        // else throws exception
        Path normalizePath = targetFolderResolved.normalize();
        if (!normalizePath.startsWith(targetFolder.normalize())) {
            throw new IOException("Bad ZIP entry: zip slip detected");
        }

        return normalizePath;
    }
}
