/*
 * Holds an installation identifier together with boot endpoint base addresses, and builds
 * per-installation registration URIs by appending the identifier to each base. Instances come from
 * of, or from create, which draws a random UUID. The single bootEndpoint field is set to null by
 * the constructor and has no setter, so it can only be filled by Gson when reading a file.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.common;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class InstallationId {

  private final String installationId;
  private final String bootEndpoint;
  private final List<String> bootEndpoints;

  private InstallationId(String installationId, List<String> bootEndpoints) {
    this.installationId = installationId;
    this.bootEndpoint = null;
    this.bootEndpoints = bootEndpoints;
  }

  public String getInstallationId() {
    return this.installationId;
  }

  /**
   * True when either the list or the single endpoint contributes a URI.
   */
  public boolean hasBootEndpoint() {
    return !getBootEndpoints().isEmpty();
  }

  /**
   * Builds a fresh unmodifiable list on each call, with list entries first and the single endpoint
   * last; a base of "base1" with identifier "abc" yields "base1/abc".
   */
  public List<String> getBootEndpoints() {
    List<String> bootEndpoints = Lists.newArrayList();

    if (this.bootEndpoints != null) {
      bootEndpoints.addAll(this.bootEndpoints.stream()
          .map(this::asBootRegistrationUri)
          .collect(Collectors.toList()));
    }

    if (StringUtils.isNotBlank(bootEndpoint)) {
      bootEndpoints.add(asBootRegistrationUri(bootEndpoint));
    }

    return Collections.unmodifiableList(bootEndpoints);
  }

  @Override
  public String toString() {
    // Leaves out the bootEndpoints list.
    return "InstallationId{" +
        "installationId='" + this.installationId + '\'' +
        ", bootEndpoint='" + this.bootEndpoint + '\'' +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof InstallationId)) return false;
    InstallationId that = (InstallationId) o;
    // Compares the stored raw values, not the derived URIs.
    return Objects.equals(installationId, that.installationId) && Objects.equals(bootEndpoint, that.bootEndpoint) && Objects.equals(bootEndpoints, that.bootEndpoints);
  }

  @Override
  public int hashCode() {
    return Objects.hash(installationId, bootEndpoint, bootEndpoints);
  }

  private String asBootRegistrationUri(String bootEndpoint) {
    return String.format("%s/%s", bootEndpoint, getInstallationId());
  }

  public static InstallationId of(String installationId, List<String> bootEndpoints) {
    return new InstallationId(installationId, bootEndpoints);
  }

  public static InstallationId create(List<String> bootEndpoints) {
    return of(UUID.randomUUID().toString(), bootEndpoints);
  }
}
