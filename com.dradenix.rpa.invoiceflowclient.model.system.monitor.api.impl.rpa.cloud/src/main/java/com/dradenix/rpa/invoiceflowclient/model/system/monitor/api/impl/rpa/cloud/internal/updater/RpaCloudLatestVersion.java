/*
 * Holds the latest-version description fetched by the updater: the version string and one download
 * location per operating system family. Gson fills it by matching JSON keys to the field names, so
 * renaming a field changes the JSON it expects.
 */
package com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.updater;

public class RpaCloudLatestVersion {

    /**
     * Compared with the running version by the updater to decide whether to download.
     */
    private String version;
    /**
     * Download endpoints; the updater picks Win, Mac, or else Nix by the running OS.
     */
    private String locationWin;
    private String locationMac;
    private String locationNix;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLocationWin() {
        return locationWin;
    }

    public void setLocationWin(String locationWin) {
        this.locationWin = locationWin;
    }

    public String getLocationMac() {
        return locationMac;
    }

    public void setLocationMac(String locationMac) {
        this.locationMac = locationMac;
    }

    public String getLocationNix() {
        return locationNix;
    }

    public void setLocationNix(String locationNix) {
        this.locationNix = locationNix;
    }

    @Override
    public String toString() {
        return "RpaCloudLatestVersion{" +
                "version='" + version + '\'' +
                ", locationWin='" + locationWin + '\'' +
                ", locationMac='" + locationMac + '\'' +
                ", locationNix='" + locationNix + '\'' +
                '}';
    }
}
