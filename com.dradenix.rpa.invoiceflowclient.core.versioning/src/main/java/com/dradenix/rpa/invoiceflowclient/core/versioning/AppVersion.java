/*
 * Reads the application version once from a classpath properties file into a single enum constant,
 * and compares it against another version string to tell whether the running version is older.
 */
package com.dradenix.rpa.invoiceflowclient.core.versioning;

import com.dradenix.rpa.invoiceflowclient.core.versioning.internal.VersionNumber;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public enum AppVersion {

    INSTANCE;

    private final String version;

    AppVersion() {
        // Runs once, when the enum constant is first created; an IOException fails class
        // initialization.
        try (InputStream input = AppVersion.class.getClassLoader().getResourceAsStream("version.properties")) {
            Properties prop = new Properties();
            prop.load(input);
            this.version = prop.getProperty("version");
        } catch (IOException e) {
            throw new RuntimeException("FATAL: Can't load application version", e);
        }
    }

    public String get() {
        return version;
    }

    public boolean isOutdated(String compareToVersion) {
        VersionNumber currentVersionNumber = VersionNumber.parse(version);
        VersionNumber latestVersionNumber = VersionNumber.parse(compareToVersion);
        // A negative comparison means the running version sorts before the given one.
        return currentVersionNumber.compareTo(latestVersionNumber) < 0;
    }

}
