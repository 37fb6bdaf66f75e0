/*
 * Tests DiskLoaderUtil with a loader for InstallationId saved as id.json in a folder named config.
 * The first test shows that load reads the first candidate path that exists while save writes to
 * the first candidate. Because `first` is added last, yet is the path that save creates, the test
 * expects the path added last to be tried first. The second test shows that a config folder which
 * can't be made raises CONFIG_PERMISSIONS_ERROR. That flag is cleared after each test.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradenix.rpa.invoiceflowclient.core.kernel.Flag;
import com.dradenix.rpa.invoiceflowclient.core.kernel.Kernel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiskLoaderUtilTest {

    @TempDir
    Path folder;

    /**
     * A single loader per test instance; its candidate list is cleared in each test before use.
     */
    private final DiskLoaderUtil<InstallationId> diskLoaderUtil = DiskLoaderUtil.<InstallationId>newBuilder()
            .withPropertiesDirName("config")
            .withPropertiesFileName("id.json")
            .withClass(InstallationId.class)
            .build();

    @AfterEach
    void clearFlags() {
        Kernel.INSTANCE.disableFlag(Flag.CONFIG_PERMISSIONS_ERROR);
    }

    @Test
    void loadTakesTheFirstExistingCandidateAndSaveWritesTheFirstCandidate() throws Exception {
        String first = folder.resolve("first/id.json").toString();
        String second = folder.resolve("second/id.json").toString();
        diskLoaderUtil.clearPossibleLocations();
        diskLoaderUtil.addLiteralPath(second);
        diskLoaderUtil.addLiteralPath(first);
        Files.createDirectories(Path.of(second).getParent());
        // Only the second path exists, so load must skip the first candidate and read this file.
        Files.writeString(Path.of(second), "{\"installationId\":\"from-second\"}");
        assertEquals("from-second", diskLoaderUtil.load().getInstallationId());

        diskLoaderUtil.save(InstallationId.of("saved", List.of()));

        assertEquals("saved", diskLoaderUtil.load().getInstallationId());
        assertTrue(Files.exists(Path.of(first)));
    }

    @Test
    void unwritableConfigFolderRaisesConfigPermissionsError() throws Exception {
        // A regular file used as a parent, so no config folder can be created beneath it.
        Path notAFolder = Files.writeString(folder.resolve("file"), "");
        diskLoaderUtil.clearPossibleLocations();
        diskLoaderUtil.addLiteralPath(notAFolder.resolve("config/id.json").toString());

        // The test expects this call to report the failure through the Kernel flag rather than by
        // throwing.
        diskLoaderUtil.testFolderPermissions();

        assertTrue(Kernel.INSTANCE.isFlagEnabled(Flag.CONFIG_PERMISSIONS_ERROR));
    }
}
