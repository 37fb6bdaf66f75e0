/*
 * Keeps one folder of index files per account. forAccount creates that folder as the identifier
 * under the given directory. write stores a payload text file under year/month/day subfolders
 * derived from a date string. Iteration walks those subfolders and lists the regular files it
 * finds. The only state is the account folder path, fixed at construction; folders are created on
 * demand, so calls need no set order.
 */
package com.dradenix.rpa.invoiceflowclient.model.invoice.util.index;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Iterator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvoiceIndex implements Iterable<File> {

    private static final Logger LOGGER = LoggerFactory.getLogger(InvoiceIndex.class);

    /**
     * Used when the date cannot be parsed, so such files land under 0/0/0, joined with the
     * platform separator.
     */
    public static final String FALLBACK_DATE_FOLDER = Path.of("0", "0", "0").toString();

    /**
     * The account root is depth 0, year 1, month 2, day 3, so files placed by write sit at depth
     * 4, the deepest level walked.
     */
    private static final int MAX_DEPTH_INDEX_WITH_DATE_SUB_FOLDERS = 4;

    private final String location;

    private InvoiceIndex(String identifier, String directory) throws IOException {
        this.location = Path.of(directory, identifier).toString();
        prepareDirectory(Path.of(this.location));
    }

    /**
     * Only the name of copiedFile is used. An index file of the same name in the same date folder
     * is overwritten with payload.
     */
    public File write(File copiedFile, String date, String payload) throws IOException {
        Path destination = Path.of(prepareAndGetIndexFolderWithDate(date), copiedFile.getName());
        if (!Files.exists(destination, LinkOption.NOFOLLOW_LINKS)) {
            Files.createFile(destination);
        }

        Files.writeString(destination, payload);

        return destination.toFile();
    }

    @Override
    public Iterator<File> iterator() {
        // The stream is closed when the block exits, so paths are collected into a set before
        // returning; iteration order is unspecified.
        try (Stream<Path> stream = Files.walk(Path.of(this.location), MAX_DEPTH_INDEX_WITH_DATE_SUB_FOLDERS)) {
            return stream.filter(path -> Files.isRegularFile(path))
                    .map(Path::toFile)
                    .collect(Collectors.toSet())
                    .iterator();
        } catch (IOException e) {
            LOGGER.error("FATAL: Can't stream indexed files; returning empty iterator", e);
            return Collections.emptyIterator();
        }
    }

    private void prepareDirectory(Path directory) throws IOException {
        Files.createDirectories(directory);
    }

    private String prepareAndGetIndexFolderWithDate(String date) throws IOException {
        Path indexFolder = Path.of(this.location, getDateSubfolder(date));
        prepareDirectory(indexFolder);
        return indexFolder.toString();
    }

    private String getDateSubfolder(String date) {
        try {
            // Dashes are stripped so both yyyy-MM-dd and yyyyMMdd parse; a null date or any parse
            // failure reaches the catch and yields the fallback folder.
            LocalDate localDate = LocalDate.parse(date.replace("-", ""), DateTimeFormatter.ofPattern("yyyyMMdd"));
            // Numbers are not zero padded, so month 05 and day 07 become folders 5 and 7.
            return Path.of(
                    Integer.toString(localDate.getYear()),
                    Integer.toString(localDate.getMonthValue()),
                    Integer.toString(localDate.getDayOfMonth())).toString();
        } catch (Exception e) {
            LOGGER.error("Can't parse date for index, returning fallback", e);
            return FALLBACK_DATE_FOLDER;
        }
    }

    public static InvoiceIndex forAccount(String identifier, String indexLocation) throws IOException {
        return new InvoiceIndex(identifier, indexLocation);
    }
}
