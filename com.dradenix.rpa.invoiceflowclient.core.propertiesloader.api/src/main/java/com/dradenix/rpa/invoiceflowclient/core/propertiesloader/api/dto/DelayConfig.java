/*
 * Holds three delays in seconds: two cooldowns and an executor teardown wait. A stored 0 means
 * unset, and each getter replaces it with the matching default, so the no-arg constructor and an
 * all-zero instance report the same values. equals and hashCode compare the raw fields, so those
 * two instances are not equal even though their getters and toString agree.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto;

public class DelayConfig {

  /**
   * Marks a delay as unset. A caller cannot ask for a zero-second delay, because 0 always maps to
   * the default.
   */
  private static final long NO_VALUE = 0;
  /**
   * Defaults in seconds are 5 * 60 = 300, 10 * 60 = 600, and 60.
   */
  private static final long DEFAULT_COOLDOWN_ACCOUNTANCY_PACKAGE_IN_SECONDS = 5 * 60;
  private static final long DEFAULT_COOLDOWN_SYSTEM_MONITOR_IN_SECONDS = 10 * 60;
  private static final long DEFAULT_TEARDOWN_EXECUTOR_SERVICE_IN_SECONDS = 60;
  private long cooldownAccountancyPackageInSeconds;
  private long cooldownSystemMonitorInSeconds;
  private long teardownExecutorServiceInSeconds;

  public DelayConfig() {
    this(DEFAULT_COOLDOWN_ACCOUNTANCY_PACKAGE_IN_SECONDS,
        DEFAULT_COOLDOWN_SYSTEM_MONITOR_IN_SECONDS,
        DEFAULT_TEARDOWN_EXECUTOR_SERVICE_IN_SECONDS);
  }

  public DelayConfig(long cooldownAccountancyPackageInSeconds, long cooldownSystemMonitorInSeconds,
      long teardownExecutorServiceInSeconds) {
    this.cooldownAccountancyPackageInSeconds = cooldownAccountancyPackageInSeconds;
    this.cooldownSystemMonitorInSeconds = cooldownSystemMonitorInSeconds;
    this.teardownExecutorServiceInSeconds = teardownExecutorServiceInSeconds;
  }

  public long getCooldownAccountancyPackageInSeconds() {
    // For example, a stored 0 yields 300 and a stored 45 yields 45. Negative values pass through
    // unchanged.
    return cooldownAccountancyPackageInSeconds == NO_VALUE
        ? DEFAULT_COOLDOWN_ACCOUNTANCY_PACKAGE_IN_SECONDS
        : cooldownAccountancyPackageInSeconds;
  }

  public long getCooldownSystemMonitorInSeconds() {
    return cooldownSystemMonitorInSeconds == NO_VALUE
        ? DEFAULT_COOLDOWN_SYSTEM_MONITOR_IN_SECONDS
        : cooldownSystemMonitorInSeconds;
  }

  public long getTeardownExecutorServiceInSeconds() {
    return teardownExecutorServiceInSeconds == NO_VALUE
        ? DEFAULT_TEARDOWN_EXECUTOR_SERVICE_IN_SECONDS
        : teardownExecutorServiceInSeconds;
  }

  @Override
  public String toString() {
    return "DelayConfig{" + "cooldownAccountancyPackageInSeconds="
        + getCooldownAccountancyPackageInSeconds() + ", cooldownSystemMonitorInSeconds="
        + getCooldownSystemMonitorInSeconds() + ", teardownExecutorServiceInSeconds="
        + getTeardownExecutorServiceInSeconds() + '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof DelayConfig)) {
      return false;
    }
    DelayConfig that = (DelayConfig) o;
    if (cooldownAccountancyPackageInSeconds != that.cooldownAccountancyPackageInSeconds) {
      return false;
    }
    if (cooldownSystemMonitorInSeconds != that.cooldownSystemMonitorInSeconds) {
      return false;
    }
    return teardownExecutorServiceInSeconds == that.teardownExecutorServiceInSeconds;
  }

  @Override
  public int hashCode() {
    // Folds each long into an int by XORing its high and low 32 bits, then combines the results
    // with 31. For the defaults 300, 600 and 60, result goes 300, then 9900, then 306960.
    int result = (int) (cooldownAccountancyPackageInSeconds
        ^ (cooldownAccountancyPackageInSeconds >>> 32));
    result = 31 * result + (int) (cooldownSystemMonitorInSeconds
        ^ (cooldownSystemMonitorInSeconds >>> 32));
    result = 31 * result + (int) (teardownExecutorServiceInSeconds
        ^ (teardownExecutorServiceInSeconds >>> 32));
    return result;
  }
}
