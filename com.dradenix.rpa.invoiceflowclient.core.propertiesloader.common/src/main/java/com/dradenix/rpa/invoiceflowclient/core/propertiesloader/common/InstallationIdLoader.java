/*
 * Static entry point that keeps an installation ID stable across runs through one shared
 * DiskLoaderUtil for config/installation-id.json. loadOrCreate reuses a stored ID but replaces its
 * endpoints with the ones passed in, or generates a new ID, and saves the result in both cases.
 * addLiteralPath and clearPossibleLocations change the shared loader, so they affect every later
 * call.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.common;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallationIdLoader {

  private static final Logger LOGGER = LoggerFactory.getLogger(InstallationIdLoader.class);

  private static final String INSTALLATION_ID_DIR_NAME = "config";
  private static final String INSTALLATION_ID_FILE_NAME = "installation-id.json";

  /**
   * Its candidate paths come from user.dir and user.home when this class is initialized.
   */
  private static final DiskLoaderUtil<InstallationId> INSTALLATION_ID_LOADER = DiskLoaderUtil.<InstallationId>newBuilder()
      .withPropertiesDirName(INSTALLATION_ID_DIR_NAME)
      .withPropertiesFileName(INSTALLATION_ID_FILE_NAME)
      .withClass(InstallationId.class)
      .build();

  /**
   * For a stored ID "abc" and new endpoints [Y], this returns "abc" with [Y] and rewrites the
   * file; a stored single bootEndpoint is dropped because of() sets it to null.
   */
  public static InstallationId loadOrCreate(List<String> bootEndpoints) {
    Optional<InstallationId> installationId = load();

    return installationId
        .map(id -> updateInstallationId(id.getInstallationId(), bootEndpoints))
        .orElseGet(() -> createNewAndSave(bootEndpoints));
  }

  public static Optional<InstallationId> load() {
    try {
      // Gson returns null for an empty file, which is treated as absent, the same as any load
      // failure.
      return Optional.ofNullable(INSTALLATION_ID_LOADER.load());
    } catch (IOException e) {
      LOGGER.debug("No installation ID found");
      return Optional.empty();
    }
  }

  public static void addLiteralPath(String path) {
    INSTALLATION_ID_LOADER.addLiteralPath(path);
  }

  public static void clearPossibleLocations() {
    INSTALLATION_ID_LOADER.clearPossibleLocations();
  }

  private static InstallationId updateInstallationId(String installationId, List<String> bootEndpoints) {
    InstallationId newInstallationId = InstallationId.of(installationId, bootEndpoints);
    save(newInstallationId);
    return newInstallationId;
  }

  private static InstallationId createNewAndSave(List<String> bootEndpoints) {
    InstallationId installationId = InstallationId.create(bootEndpoints);
    save(installationId);
    return installationId;
  }

  /**
   * Failures are only logged, so callers still receive an ID that may not have been persisted.
   */
  private static void save(InstallationId installationId) {
    try {
      INSTALLATION_ID_LOADER.save(installationId);
    } catch (IOException e) {
      LOGGER.error("Can't create new installation ID", e);
    }
  }
}
