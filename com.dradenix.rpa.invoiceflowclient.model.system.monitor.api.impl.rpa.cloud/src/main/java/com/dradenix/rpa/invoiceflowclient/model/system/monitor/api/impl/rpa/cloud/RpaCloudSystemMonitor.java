/*
 * Runs the cloud system-monitor tasks behind the SystemMonitor API. verifyResources runs the
 * sample-submission task and then the updater task, and asks the listener to restart if either
 * outcome is RESTART_REQUIRED. onOAuth2Unauthorized and registerBoot each run a single task and
 * log only when it returns NO_ACTION_REQUIRED. A fresh task instance is built for every call, and
 * the class holds no state besides its logger. Any task is reported as SKIPPED without running
 * when the current thread's interrupt flag is set.
 */
package com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud;

import static com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.SystemMonitorTaskOutcome.NO_ACTION_REQUIRED;
import static com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.SystemMonitorTaskOutcome.RESTART_REQUIRED;
import static com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.SystemMonitorTaskOutcome.SKIPPED;

import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.AppProperties;
import com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.SystemMonitor;
import com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.SystemMonitorListener;
import com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.NotifyOnUnauthorizedTask;
import com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.RegisterBootTask;
import com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.SystemMonitorTaskOutcome;
import com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.health.SubmitSampleTask;
import com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.updater.SystemMonitorUpdaterTask;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RpaCloudSystemMonitor implements SystemMonitor {

  private static final Logger LOGGER = LoggerFactory.getLogger(RpaCloudSystemMonitor.class);

  @Override
  public void verifyResources(final AppProperties appProperties,
      final SystemMonitorListener systemMonitorListener) {
    LOGGER.info("Running system monitor");
    // Both tasks always get a slot, even if the first one asks for a restart. If the thread is
    // interrupted between the two calls, the updater slot becomes SKIPPED.
    final List<SystemMonitorTaskOutcome> outcomes = new ArrayList<>();
    outcomes.add(runSubmitSampleTask(appProperties));
    outcomes.add(runUpdaterTask(appProperties));

    // The listener is told at most once, even when both tasks return RESTART_REQUIRED.
    notifyListenerIfNeeded(systemMonitorListener, outcomes);
    LOGGER.info("System monitor done");
  }

  @Override
  public void onOAuth2Unauthorized(final AppProperties appProperties) {
    LOGGER.info("App is unauthorized, notifying");
    final SystemMonitorTaskOutcome systemMonitorTaskOutcome = runNotifyOnUnauthorizedTask(appProperties);
    // The notify task returns NO_ACTION_REQUIRED whatever its posts returned. So this message is
    // logged whenever the task actually ran, rather than only when it was skipped.
    if (isNotificationSent(systemMonitorTaskOutcome)) {
      LOGGER.info("Notification sent");
    }
  }

  @Override
  public void registerBoot() {
    LOGGER.info("Registering boot");
    final SystemMonitorTaskOutcome systemMonitorTaskOutcome = runRegisterBootTask();
    // RegisterBootTask returns NO_ACTION_REQUIRED when at least one boot endpoint answered OK.
    // SKIPPED and FAILED log nothing here.
    if (isNotificationSent(systemMonitorTaskOutcome)) {
      LOGGER.info("Successfully registered boot");
    }
  }

  private boolean isNotificationSent(final SystemMonitorTaskOutcome systemMonitorTaskOutcome) {
    // Only NO_ACTION_REQUIRED counts as success; SKIPPED, FAILED and RESTART_REQUIRED all give
    // false.
    return systemMonitorTaskOutcome == NO_ACTION_REQUIRED;
  }

  private SystemMonitorTaskOutcome runNotifyOnUnauthorizedTask(final AppProperties appProperties) {
    if (notInterrupted()) {
      return NotifyOnUnauthorizedTask.newTask().run(appProperties);
    }
    return SKIPPED;
  }

  private SystemMonitorTaskOutcome runSubmitSampleTask(final AppProperties appProperties) {
    if (notInterrupted()) {
      return SubmitSampleTask.newTask().run(appProperties);
    }
    return SKIPPED;
  }

  private SystemMonitorTaskOutcome runUpdaterTask(final AppProperties appProperties) {
    if (notInterrupted()) {
      return SystemMonitorUpdaterTask.newTask().run(appProperties);
    }
    return SKIPPED;
  }

  private SystemMonitorTaskOutcome runRegisterBootTask() {
    if (notInterrupted()) {
      return RegisterBootTask.newTask().run();
    }
    return SKIPPED;
  }

  private void notifyListenerIfNeeded(final SystemMonitorListener systemMonitorListener,
      final List<SystemMonitorTaskOutcome> outcomes) {
    final boolean requiresRestart = outcomes.stream()
        .anyMatch(outcome -> outcome == RESTART_REQUIRED);
    if (requiresRestart) {
      LOGGER.info("Signaling HALT to application");
      systemMonitorListener.restartRequired();
    }
  }

  private boolean notInterrupted() {
    // isInterrupted leaves the flag set, so later task checks and the caller still see the
    // interruption.
    return !Thread.currentThread().isInterrupted();
  }

}
