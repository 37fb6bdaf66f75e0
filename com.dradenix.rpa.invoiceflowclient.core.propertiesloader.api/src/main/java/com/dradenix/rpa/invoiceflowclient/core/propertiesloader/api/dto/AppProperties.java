/*
 * Holds the application's top-level settings: a name plus optional delay, OAuth2 and
 * system-monitor sections, any of which may be null. The getters treat nulls differently. Delay
 * falls back to a default DelayConfig, OAuth2 is wrapped in Optional, and the monitor config is
 * returned as is. Callers should therefore check hasValidSystemMonitorConfig before using the
 * monitor config.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class AppProperties {

  private String name;
  private DelayConfig delayConfig;
  private OAuth2Config oAuth2Config;
  private SystemMonitorConfig systemMonitorConfig;

  public AppProperties() {
  }

  public AppProperties(String name,
      OAuth2Config oAuth2Config,
      SystemMonitorConfig systemMonitorConfig) {
    this.name = name;
    this.oAuth2Config = oAuth2Config;
    this.systemMonitorConfig = systemMonitorConfig;
  }

  public String getName() {
    return name;
  }

  public DelayConfig getDelayConfig() {
    return getCustomDelayConfigOrCreateDefault();
  }

  public Optional<OAuth2Config> getOAuth2Config() {
    return Optional.ofNullable(oAuth2Config);
  }

  public SystemMonitorConfig getSystemMonitorConfig() {
    return systemMonitorConfig;
  }

  /**
   * True only when a monitor config exists, its latest-version endpoint is non-blank, and its
   * health-check ping list has at least one entry. The null check short-circuits first, so the
   * later calls never touch a null config.
   */
  public boolean hasValidSystemMonitorConfig() {
    return Optional.ofNullable(systemMonitorConfig).isPresent()
        && StringUtils.isNotBlank(systemMonitorConfig.getEndpointLatestVersion())
        && !systemMonitorConfig.getEndpointsHealthCheckPing().isEmpty();
  }

  /**
   * No constructor sets delayConfig. While it is null, each call builds a new default instance,
   * but toString, equals and hashCode still see the raw null.
   */
  private DelayConfig getCustomDelayConfigOrCreateDefault() {
    return Optional.ofNullable(delayConfig)
        .orElseGet(DelayConfig::new);
  }

  public boolean isOAuth2ConfigBased() {
    return getOAuth2Config().isPresent();
  }

  @Override
  public String toString() {
    return "AppProperties{" + "name='" + name + '\'' + ", delayConfig="
        + delayConfig + ", oAuth2Config=" + oAuth2Config + ", systemMonitorConfig="
        + systemMonitorConfig + '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AppProperties)) {
      return false;
    }
    AppProperties that = (AppProperties) o;
    return Objects.equals(name, that.name) && Objects.equals(delayConfig,
        that.delayConfig) && Objects.equals(oAuth2Config,
        that.oAuth2Config) && Objects.equals(systemMonitorConfig,
        that.systemMonitorConfig);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, delayConfig, oAuth2Config, systemMonitorConfig);
  }
}
