/*
 * Carries the optional logs upload URL that a health endpoint may return. Gson fills the field
 * from a JSON key named logsUploadUrl, and a missing key leaves it null.
 */
package com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.health;

public class HealthPutResult {

    private final String logsUploadUrl;

    public HealthPutResult(String logsUploadUrl) {
        this.logsUploadUrl = logsUploadUrl;
    }

    public String getLogsUploadUrl() {
        return logsUploadUrl;
    }

    @Override
    public String toString() {
        return "HealthPutResult{" +
                "logsUploadUrl='" + logsUploadUrl + '\'' +
                '}';
    }

}
