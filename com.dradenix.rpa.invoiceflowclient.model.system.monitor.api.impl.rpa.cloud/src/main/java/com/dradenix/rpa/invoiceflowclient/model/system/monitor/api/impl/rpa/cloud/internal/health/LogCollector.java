/*
 * Packs recent log files from the logs directory under the working directory into a temporary ZIP
 * and PUTs it to a URL supplied through the builder. upload drives the sequence: zipLogs opens the
 * archive and hands the root directory to the recursive zipFile, then uploadLogs sends the file. A
 * finally block then deletes the archive and clears the logging context keys. The seven-day age
 * cutoff is fixed when the collector is built, and failures are logged rather than passed to the
 * caller.
 */
package com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.health;

import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.ResourceService;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.KeyValuePair;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PutRequest;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.RequestParameters;
import com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.util.ServiceLoaderUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class LogCollector {

    private static final Logger LOGGER = LoggerFactory.getLogger(LogCollector.class);
    private static final String LOGS_LOCATION = String.format("%s/logs", System.getProperty("user.dir"));

    private static final String DATE_PATTERN = "yyyy-MM-dd_HH-mm-ss";

    private static final String LOGGER_MDC_KEY_LOGS_LOCATION = "locationLogs";
    private static final String LOGGER_MDC_KEY_ZIP_LOCATION = "locationArchive";
    private static final String LOGGER_MDC_KEY_ZIP_CURRENT_FILE = "currentFile";

    private final String logsUploadUrl;

    /**
     * Epoch milliseconds of the age cutoff. Log files last modified earlier than this are left out
     * of the archive.
     */
    private final long lastModifiedTimestampFilter;

    private LogCollector(Builder builder) {
        logsUploadUrl = builder.logsUploadUrl;
        // Seven days before construction in the system time zone. For example, a collector built
        // at noon keeps files touched since noon seven days earlier.
        lastModifiedTimestampFilter =
                LocalDateTime.now().minusDays(7)
                        .atZone(ZoneId.systemDefault())
                        .toInstant()
                        .toEpochMilli(); // collect only logs created or modified recently
    }

    public void upload() {
        // The pattern avoids colons so the timestamp can be used in a file name, and each call
        // gets its own ZIP path.
        String date = new SimpleDateFormat(DATE_PATTERN).format(new Date());
        final String tempZipFile = String.format("%s/%s_synqup.zip", System.getProperty("user.dir"), date);
        try {
            zipLogs(tempZipFile);
            uploadLogs(new File(tempZipFile));
        } catch (Exception e) {
            LOGGER.error("Can't create/upload ZIP file of logs", e);
        } finally {
            // Runs on success and on failure. zipLogs and zipFile clear their context keys only on
            // the normal path, so all three are removed here as well. Deleting a file that was
            // never created has no effect.
            tryToRemoveTempZip(new File(tempZipFile));
            MDC.remove(LOGGER_MDC_KEY_ZIP_CURRENT_FILE);
            MDC.remove(LOGGER_MDC_KEY_ZIP_LOCATION);
            MDC.remove(LOGGER_MDC_KEY_LOGS_LOCATION);
        }
    }

    private void tryToRemoveTempZip(File file) {
        LOGGER.info("Cleaning up...");
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    /**
     * Sends the archive file as the PUT body with a ZIP content type, using the resource service
     * that ServiceLoaderUtil locates.
     */
    private void uploadLogs(File payload) throws IOException {
        LOGGER.info("Uploading ZIP...");

        final ResourceService resourceService = ServiceLoaderUtil.getResourceService();

        final PutRequest putRequest = new PutRequest(
                RequestParameters.newBuilder()
                        .withEndpoint(logsUploadUrl)
                        .withKeyValuePairs(KeyValuePair.CONTENT_TYPE_ZIP)
                        .build(),
                payload
        );

        resourceService.put(putRequest);
    }

    private void zipLogs(String destinationZip) throws IOException {
        MDC.put(LOGGER_MDC_KEY_LOGS_LOCATION, LOGS_LOCATION);
        MDC.put(LOGGER_MDC_KEY_ZIP_LOCATION, destinationZip);

        LOGGER.info("Creating ZIP archive...");
        File toZip = new File(LOGS_LOCATION);

        try (FileOutputStream fileOutputStream = new FileOutputStream(destinationZip);
             ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream)) {
            zipFile(toZip, toZip.getName(), zipOutputStream);
        }

        MDC.remove(LOGGER_MDC_KEY_ZIP_LOCATION);
        MDC.remove(LOGGER_MDC_KEY_LOGS_LOCATION);
    }

    /**
     * Writes toZip under the entry name given by name and recurses into directories. Hidden files
     * and hidden directories, including everything inside them, are skipped.
     */
    private void zipFile(File toZip, String name, ZipOutputStream zipOutputStream) throws IOException {
        MDC.put(LOGGER_MDC_KEY_ZIP_CURRENT_FILE, toZip.getName());

        if (toZip.isHidden()) {
            // hidden, skip
            return;
        }

        if (toZip.isDirectory()) {
            // A directory becomes an empty entry whose name ends in a slash, which marks it as a
            // directory in the ZIP. This happens even when the directory holds no matching files.
            zipOutputStream.putNextEntry(new ZipEntry(name + (name.endsWith("/") ? "" : "/")));
            zipOutputStream.closeEntry();

            // The filter keeps every non-file and only those files ending in .log. The age check
            // below applies to files alone, so subdirectories are always descended. For example,
            // logs/app.log modified yesterday is added as logs/app.log, while a ten-day-old
            // logs/old.log and logs/notes.txt are dropped.
            File[] children = toZip.listFiles(f -> !f.isFile() || f.getName().endsWith(".log"));
            if (children != null) {
                for (File childFile : children) {
                    if (!childFile.isFile() || childFile.lastModified() >= lastModifiedTimestampFilter) {
                        zipFile(childFile, name + "/" + childFile.getName(), zipOutputStream);
                    }
                }
            }
            return;
        }
        try (FileInputStream fileInputStream = new FileInputStream(toZip)) {
            LOGGER.info("Zipping file...");
            ZipEntry zipEntry = new ZipEntry(name);
            zipOutputStream.putNextEntry(zipEntry);
            byte[] bytes = new byte[1024];
            int length;
            // Copies the file in 1024-byte chunks until read signals end of file with -1.
            while ((length = fileInputStream.read(bytes)) >= 0) {
                zipOutputStream.write(bytes, 0, length);
            }
        }
        MDC.remove(LOGGER_MDC_KEY_ZIP_CURRENT_FILE);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private String logsUploadUrl;

        private Builder() {
        }

        public Builder withLogsUploadUrl(String val) {
            logsUploadUrl = val;
            return this;
        }

        public LogCollector build() {
            return new LogCollector(this);
        }
    }
}
