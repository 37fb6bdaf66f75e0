/*
 * Checks a remote endpoint for the latest released version and, when the running version is older,
 * downloads the archive for the current operating system and extracts it into the application
 * folder. run drives the sequence: locate the application folder, load a ResourceService, fetch
 * and parse the version JSON, compare, then update. Each step signals failure by throwing; run
 * catches everything, logs it and reports FAILED, while a completed install reports
 * RESTART_REQUIRED. Current version, latest version and OS name go into the SLF4J MDC as they
 * become known and are all removed in the finally block.
 */
package com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.updater;

import com.google.gson.Gson;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.AppProperties;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.SystemMonitorConfig;
import com.dradenix.rpa.invoiceflowclient.core.versioning.AppVersion;
import com.dradenix.rpa.invoiceflowclient.io.filesystem.api.FileSystem;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.ResourceService;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.RequestParameters;
import com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.SystemMonitorTask;
import com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.SystemMonitorTaskOutcome;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ServiceLoader;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class SystemMonitorUpdaterTask implements SystemMonitorTask {

    private final static Logger LOGGER = LoggerFactory.getLogger(SystemMonitorUpdaterTask.class);

    private final static String LOGGER_MDC_KEY_CURRENT_VERSION = "currentVersion";
    private final static String LOGGER_MDC_KEY_LATEST_VERSION = "latestVersion";
    private final static String LOGGER_MDC_KEY_OS = "os";

    private final static String VERSION_FILE = "version.txt";
    private final static boolean SKIP_ROOT_FOLDER_IN_ARCHIVE = true;

    private SystemMonitorUpdaterTask() { }

    @Override
    public SystemMonitorTaskOutcome run(AppProperties appProperties) {
        try {
            MDC.put(LOGGER_MDC_KEY_CURRENT_VERSION, AppVersion.INSTANCE.get());

            LOGGER.info("Checking for updates...");

            // The application folder is resolved before any network call, so a run outside an
            // installed layout without version.txt fails before anything is downloaded.
            var applicationFolder = getApplicationFolder();
            var resourceService = getResourceService();
            var rpaCloudLatestVersion = getLatestVersion(resourceService, appProperties.getSystemMonitorConfig());

            // Only a version reported as outdated triggers the download; otherwise nothing is
            // fetched beyond the version file.
            if (AppVersion.INSTANCE.isOutdated(rpaCloudLatestVersion.getVersion())) {
                update(resourceService, rpaCloudLatestVersion, applicationFolder);

                LOGGER.info("Updater done");
                return SystemMonitorTaskOutcome.RESTART_REQUIRED;
            } else {
                LOGGER.info("App is up-to-date");
                return SystemMonitorTaskOutcome.NO_ACTION_REQUIRED;
            }
        } catch (Exception e) {
            LOGGER.error("Can't check for updates", e);
        } finally {
            MDC.remove(LOGGER_MDC_KEY_OS);
            MDC.remove(LOGGER_MDC_KEY_CURRENT_VERSION);
            MDC.remove(LOGGER_MDC_KEY_LATEST_VERSION);
        }
        return SystemMonitorTaskOutcome.FAILED;
    }

    private RpaCloudLatestVersion getLatestVersion(ResourceService resourceService, SystemMonitorConfig systemMonitorConfig) throws IOException {
        var latestVersionFile = resourceService.fetch(RequestParameters.newBuilder()
                .withEndpoint(systemMonitorConfig.getEndpointLatestVersion())
                .build()
        );

        // The fetched file is read whole, parsed by Gson into the version fields, then deleted
        // since only the parsed object is kept.
        var rpaCloudLatestVersion = new Gson().fromJson(Files.readString(latestVersionFile.toPath()), RpaCloudLatestVersion.class);
        latestVersionFile.delete();

        MDC.put(LOGGER_MDC_KEY_LATEST_VERSION, rpaCloudLatestVersion.getVersion());
        LOGGER.info("Fetched latest version");

        return rpaCloudLatestVersion;
    }

    private void update(ResourceService resourceService, RpaCloudLatestVersion rpaCloudLatestVersion, String applicationFolder) throws IOException {
        LOGGER.info("Fetching new version...");
        var updatedAppArchive = resourceService.fetch(RequestParameters.newBuilder()
                .withEndpoint(getDownloadLink(rpaCloudLatestVersion))
                .build());

        LOGGER.info("Installing new version...");
        var fileSystem = getFileSystem();
        // Extraction writes into the folder the running application was loaded from, which is why
        // run then reports that a restart is required.
        fileSystem.extract(updatedAppArchive, applicationFolder, SKIP_ROOT_FOLDER_IN_ARCHIVE);
        updatedAppArchive.delete();

        LOGGER.info("Installation completed");
    }

    /**
     * Windows is checked before Mac; every other OS, Linux included, gets the Nix location. The OS
     * name is recorded in the MDC for the update log lines.
     */
    private String getDownloadLink(RpaCloudLatestVersion rpaCloudLatestVersion) {
        MDC.put(LOGGER_MDC_KEY_OS, SystemUtils.OS_NAME);
        if (SystemUtils.IS_OS_WINDOWS) {
            return rpaCloudLatestVersion.getLocationWin();
        }
        if (SystemUtils.IS_OS_MAC) {
            return rpaCloudLatestVersion.getLocationMac();
        }
        return rpaCloudLatestVersion.getLocationNix();
    }

    private String getApplicationFolder() throws IOException {
        try {
            // the application folder is three levels above the running jar
            File jar = new File(SystemMonitorUpdaterTask.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            // For example a jar at /opt/app/lib/modules/client.jar yields /opt/app. With fewer
            // than three parents getParentFile returns null, and the resulting exception ends run
            // with FAILED.
            var appFolder = jar.getParentFile().getParentFile().getParentFile();
            failIfRunningInDevelopment(appFolder);
            return appFolder.getAbsolutePath();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /**
     * Uses the presence of version.txt in the resolved folder as the marker of an installed
     * application.
     */
    private void failIfRunningInDevelopment(File appFolder) throws IOException {
        var versionPath = Path.of(appFolder.getAbsolutePath(), VERSION_FILE);
        if (!Files.exists(versionPath)) {
            throw new IOException(String.format("Can't find '%s'. Are you running in development?", versionPath.toString()));
        }
    }

    private ResourceService getResourceService() throws IOException {
        // Takes the first provider ServiceLoader finds; if none is registered it throws
        // IOException, which run reports as FAILED.
        return ServiceLoader.load(ResourceService.class).findFirst()
                .orElseThrow(() -> new IOException("There's no resource service implementation available"));
    }

    private FileSystem getFileSystem() throws IOException {
        return ServiceLoader.load(FileSystem.class).findFirst()
                .orElseThrow(() -> new IOException("There's no filesystem implementation available"));
    }

    /**
     * The task holds no instance state, so a new instance per run is enough.
     */
    public static SystemMonitorUpdaterTask newTask() {
        return new SystemMonitorUpdaterTask();
    }
}
