/*
 * Takes one snapshot of host memory, CPU load and disk space for the volume holding the running
 * code, using OSHI. Every field is set once in the private constructor, reached through take(), so
 * a sample does not change after it is built. The CPU figure compares tick counters read one
 * second apart, so building a sample blocks the calling thread for about a second. Disk figures
 * come from the file store whose mount point is the longest case-insensitive prefix of the code
 * location; when none matches or the lookup throws, both disk fields are -1.
 */
package com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.system.io;

import com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.util.ThreadUtil;

import java.io.File;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.GlobalMemory;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.software.os.FileSystem;
import oshi.software.os.OSFileStore;
import oshi.software.os.OperatingSystem;

public class SystemUsageSample {

    private final static Logger LOGGER = LoggerFactory.getLogger(SystemUsageSample.class);

    /**
     * Sentinel index for no matching file store; any real list index is greater, which the check
     * in getCurrentFileSystem relies on.
     */
    private final static int FILE_STORE_NOT_FOUND = -1;

    private final long memoryTotal;

    private final long memoryAvailable;

    private final double cpuSystemLoad;

    private final long diskTotal;

    private final long diskFree;

    private SystemUsageSample() {
        SystemInfo systemInfo = new SystemInfo();

        HardwareAbstractionLayer hardware = systemInfo.getHardware();
        OperatingSystem operatingSystem = systemInfo.getOperatingSystem();

        // memory
        GlobalMemory memory = hardware.getMemory();
        memoryTotal = memory.getTotal();
        memoryAvailable = memory.getAvailable();

        // cpu
        CentralProcessor cpu = hardware.getProcessor();
        cpuSystemLoad = calculateCpuSystemLoad(cpu);

        // storage
        Optional<OSFileStore> currentFileSystem = getCurrentFileSystem(operatingSystem.getFileSystem());
        // Both disk fields fall back to -1 when no file store was found, so readers must treat -1
        // as unknown rather than as a size.
        diskTotal = currentFileSystem.isPresent() ? currentFileSystem.get().getTotalSpace() : -1;
        diskFree = currentFileSystem.isPresent() ? currentFileSystem.get().getUsableSpace() : -1;
    }

    @Override
    public String toString() {
        return "SystemUsageSample{" +
                "memoryTotal=" + memoryTotal +
                ", memoryAvailable=" + memoryAvailable +
                ", cpuSystemLoad=" + cpuSystemLoad +
                ", diskTotal=" + diskTotal +
                ", diskFree=" + diskFree +
                '}';
    }

    /**
     * Reads the cumulative tick counters, sleeps one second, and lets OSHI compute the load from
     * the difference; if the sleep is interrupted the window is shorter and the interrupt flag
     * stays set.
     */
    private double calculateCpuSystemLoad(CentralProcessor cpu) {
        long[] oldTicks = cpu.getSystemCpuLoadTicks();
        ThreadUtil.sleepUnchecked(1000);
        return cpu.getSystemCpuLoadBetweenTicks(oldTicks);
    }

    private Optional<OSFileStore> getCurrentFileSystem(FileSystem fileSystem) {
        try {
            var locationOfApplication = getLocationOfApplication();
            var fileStores = fileSystem.getFileStores();
            var fileStoreIndex = getFileStoreIndexForPath(locationOfApplication, fileStores);
            if (fileStoreIndex > FILE_STORE_NOT_FOUND) {
                return Optional.ofNullable(fileStores.get(fileStoreIndex));
            }
        } catch (Exception e) {
            LOGGER.error("Can't get current filesystem", e);
        }
        return Optional.empty();
    }

    private String getLocationOfApplication() throws URISyntaxException {
        return new File(SystemUsageSample.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    private int getFileStoreIndexForPath(String locationOfApplication, List<OSFileStore> fileStores) {
        var foundIndex = FILE_STORE_NOT_FOUND;
        // Keeps the longest non-empty mount that prefixes the location, ignoring case; for example
        // with mounts / and /opt and location /opt/app/x.jar, / matches first, then /opt replaces
        // it because 4 > 1.
        for (var fileStoreIndex = 0; fileStoreIndex < fileStores.size(); fileStoreIndex++) {
            var mount = fileStores.get(fileStoreIndex).getMount();
            if (!mount.isEmpty() && locationOfApplication.regionMatches(true, 0, mount, 0, mount.length())
                    && (foundIndex == FILE_STORE_NOT_FOUND || mount.length() > fileStores.get(foundIndex).getMount().length())) {
                foundIndex = fileStoreIndex;
            }
        }
        return foundIndex;
    }

    /**
     * Each call creates a new SystemInfo and blocks about one second for the CPU measurement.
     */
    public static SystemUsageSample take() {
        return new SystemUsageSample();
    }
}
