package com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal;

/**
 * This describes an outcome of a {@link SystemMonitorTask}<br>
 * When one of the outcomes requires the application to restart, the system
 * monitor will notify the application.
 */
public enum SystemMonitorTaskOutcome {

  /**
   * Means no action is required, the task was successful.
   */
  NO_ACTION_REQUIRED,

  /**
   * Means the task requires the application to restart.
   */
  RESTART_REQUIRED,

  /**
   * Means the task did not run, for example because the current thread was
   * interrupted.
   */
  SKIPPED,

  /**
   * Means the task failed.
   */
  FAILED;

}
