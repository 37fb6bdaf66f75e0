/*
 * Groups system-monitor endpoints in two shapes: four single strings and three lists. The
 * constructor fills only the single strings, so the lists stay null after construction. The list
 * getters turn null into an empty list, so callers can iterate or call isEmpty without a null
 * check.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class SystemMonitorConfig {

  /**
   * Of the four single strings, only endpointLatestVersion has a getter. The other three appear
   * only in toString, equals and hashCode.
   */
  private String endpointLatestVersion;
  private String endpointHealthCheckPing;
  private String endpointSendNotification;
  private String endpointBootPing;
  private List<String> endpointsHealthCheckPing;
  private List<String> endpointsSendNotification;
  private List<String> endpointsBootPing;

  public SystemMonitorConfig() {
  }

  public SystemMonitorConfig(String endpointLatestVersion,
      String endpointHealthCheckPing,
      String endpointSendNotification,
      String endpointBootPing) {
    this.endpointLatestVersion = endpointLatestVersion;
    this.endpointHealthCheckPing = endpointHealthCheckPing;
    this.endpointSendNotification = endpointSendNotification;
    this.endpointBootPing = endpointBootPing;
  }

  public String getEndpointLatestVersion() {
    return endpointLatestVersion;
  }

  public List<String> getEndpointsHealthCheckPing() {
    // Collections.emptyList is immutable, so adding to the result when the field is null throws
    // UnsupportedOperationException. When the field is set, the stored list itself is returned,
    // and changes to it affect this object.
    return endpointsHealthCheckPing == null ? Collections.emptyList() : endpointsHealthCheckPing;
  }

  public List<String> getEndpointsSendNotification() {
    return endpointsSendNotification == null ? Collections.emptyList() : endpointsSendNotification;
  }

  public List<String> getEndpointsBootPing() {
    return endpointsBootPing == null ? Collections.emptyList() : endpointsBootPing;
  }

  @Override
  public String toString() {
    return "SystemMonitorConfig{" + "endpointLatestVersion='" + endpointLatestVersion + '\''
        + ", endpointHealthCheckPing='" + endpointHealthCheckPing + '\''
        + ", endpointSendNotification='" + endpointSendNotification + '\''
        + ", endpointBootPing='" + endpointBootPing + '\'' + ", endpointsHealthCheckPing="
        + endpointsHealthCheckPing + ", endpointsSendNotification="
        + endpointsSendNotification + ", endpointsBootPing=" + endpointsBootPing + '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof SystemMonitorConfig)) {
      return false;
    }
    SystemMonitorConfig that = (SystemMonitorConfig) o;
    // Compares the raw list fields, so a null list and an empty list make two configs unequal even
    // though their getters return the same empty result.
    return Objects.equals(endpointLatestVersion, that.endpointLatestVersion)
        && Objects.equals(endpointHealthCheckPing, that.endpointHealthCheckPing)
        && Objects.equals(endpointSendNotification, that.endpointSendNotification)
        && Objects.equals(endpointBootPing, that.endpointBootPing)
        && Objects.equals(endpointsHealthCheckPing, that.endpointsHealthCheckPing)
        && Objects.equals(endpointsSendNotification, that.endpointsSendNotification)
        && Objects.equals(endpointsBootPing, that.endpointsBootPing);
  }

  @Override
  public int hashCode() {
    return Objects.hash(endpointLatestVersion, endpointHealthCheckPing, endpointSendNotification,
        endpointBootPing, endpointsHealthCheckPing, endpointsSendNotification, endpointsBootPing);
  }
}
