/*
 * Holds one immutable health report (a system usage sample, the application version, an OS
 * description, the installation id and the platform) and turns it into JSON for the health-check
 * PUT. Values are set only through the nested builder, so any value not supplied stays null.
 * asString serializes the fields by reflection and uses their Java names as JSON keys.
 */
package com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.health;

import com.google.gson.Gson;
import com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.system.io.SystemUsageSample;

public class HealthPayload {

    private final SystemUsageSample systemUsageSample;
    private final String currentVersion;
    private final String os;
    private final String installationId;
    private final String platform;

    private HealthPayload(Builder builder) {
        systemUsageSample = builder.systemUsageSample;
        currentVersion = builder.currentVersion;
        os = builder.os;
        installationId = builder.installationId;
        platform = builder.platform;
    }

    /**
     * Gson with default settings leaves null fields out of the JSON, so an unset builder value is
     * absent rather than written as null. The nested sample is serialized field by field in the
     * same way.
     */
    public String asString() {
        return new Gson().toJson(this);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SystemUsageSample systemUsageSample;
        private String currentVersion;
        private String os;
        private String installationId;
        private String platform;

        private Builder() {
        }

        public Builder withSystemUsageSample(SystemUsageSample systemUsageSample) {
            this.systemUsageSample = systemUsageSample;
            return this;
        }

        public Builder withCurrentVersion(String currentVersion) {
            this.currentVersion = currentVersion;
            return this;
        }

        public Builder withOs(String os) {
            this.os = os;
            return this;
        }

        public Builder withInstallationId(String installationId) {
            this.installationId = installationId;
            return this;
        }

        public Builder withPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public HealthPayload build() {
            return new HealthPayload(this);
        }
    }
}
