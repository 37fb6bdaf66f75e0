/*
 * Posts an "unauthorized" notification to every endpoint the kernel monitor lists, with the
 * installation id appended to each URL. The id is loaded, or created from the configured boot-ping
 * endpoints, before any URL is built. While the task runs, the id and the current endpoint sit in
 * the SLF4J MDC so log lines carry them, and the finally block removes both keys. A failing post
 * is logged and the remaining endpoints are still tried, and run reports NO_ACTION_REQUIRED in
 * every case.
 */
package com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal;

import static com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.KeyValuePair.ACCEPT_JSON;
import static com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.KeyValuePair.CONTENT_TYPE_JSON;
import static com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PostResult.OK;
import static com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.SystemMonitorTaskOutcome.NO_ACTION_REQUIRED;

import com.dradenix.rpa.invoiceflowclient.core.kernel.Kernel;
import com.dradenix.rpa.invoiceflowclient.core.kernel.KernelMonitor;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.AppProperties;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.common.InstallationId;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.common.InstallationIdLoader;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.KeyValuePair;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PostRequest;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PostResult;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.RequestParameters;
import com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.util.ServiceLoaderUtil;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class NotifyOnUnauthorizedTask implements SystemMonitorTask {

  private static final Logger LOGGER = LoggerFactory
      .getLogger(NotifyOnUnauthorizedTask.class);

  private static final String LOGGER_MDC_INSTALLATION_ID = "installationId";
  private static final String LOGGER_MDC_ENDPOINT = "endpoint";
  /**
   * Shared immutable empty list, passed to the id loader when no boot-ping configuration exists.
   */
  private static final List<String> NO_ENDPOINT_BOOT_PING = Collections.emptyList();

  private NotifyOnUnauthorizedTask() {
  }

  @Override
  public SystemMonitorTaskOutcome run(final AppProperties appProperties) {
    sendNotification(appProperties);
    return NO_ACTION_REQUIRED;
  }

  private void sendNotification(final AppProperties appProperties) {
    try {
      // When the kernel has no monitor, nothing is posted and no installation id is loaded or
      // created.
      final Optional<KernelMonitor> kernelMonitor = Kernel.INSTANCE.getKernelMonitor();
      if (kernelMonitor.isPresent()) {
        // The id has to exist before the endpoints are built, because every notification URL ends
        // with it. Loading it also puts the id into the MDC.
        final InstallationId installationId = getInstallationId(getBootEndpoints(appProperties));
        getEndpoints(kernelMonitor.get(), installationId.getInstallationId())
            .forEach(endpoint -> submit(endpoint, ACCEPT_JSON, CONTENT_TYPE_JSON));
      } else {
        LOGGER.warn("No kernel monitor set, can't send expired notification");
      }
    } finally {
      // This cleanup runs on every path, including an exception from loadOrCreate. Without it the
      // thread's MDC would keep stale values in unrelated log lines.
      MDC.remove(LOGGER_MDC_ENDPOINT);
      MDC.remove(LOGGER_MDC_INSTALLATION_ID);
    }
  }

  private void submit(final String endpoint, final KeyValuePair acceptJson,
      final KeyValuePair contentTypeJson) {
    try {
      // Each endpoint overwrites the previous MDC value. The key is removed only once, in
      // sendNotification's finally block.
      MDC.put(LOGGER_MDC_ENDPOINT, endpoint);
      final PostRequest postRequest = new PostRequest(
          RequestParameters.newBuilder().withEndpoint(endpoint).withKeyValuePairs(acceptJson, contentTypeJson).build());
      // Any exception from the service lookup or the post is caught below, so one failing endpoint
      // does not stop the forEach over the rest.
      final PostResult postResult = ServiceLoaderUtil.getResourceService().post(postRequest);
      if (postResult.equals(OK)) {
        LOGGER.info("Successfully sent notification");
      } else {
        LOGGER.warn("Got unexpected response while submitting application details: {}", postResult);
      }
    } catch (final Exception e) {
      LOGGER.error("Cannot submit notification", e);
    }
  }

  private List<String> getBootEndpoints(final AppProperties appProperties) {
    // A null properties object or a missing monitor config gives an empty list rather than null to
    // loadOrCreate.
    if (appProperties == null || appProperties.getSystemMonitorConfig() == null) {
      return NO_ENDPOINT_BOOT_PING;
    }
    return appProperties.getSystemMonitorConfig().getEndpointsBootPing();
  }

  private InstallationId getInstallationId(final List<String> bootEndpoints) {
    final InstallationId installationId = InstallationIdLoader.loadOrCreate(bootEndpoints);
    MDC.put(LOGGER_MDC_INSTALLATION_ID, installationId.toString());
    return installationId;
  }

  private List<String> getEndpoints(final KernelMonitor kernelMonitor, final String installationId) {
    return kernelMonitor.getEndpointsSendNotification().stream()
        .map(endpoint -> String.format("%s/%s", endpoint, installationId)).collect(Collectors.toList());
  }

  public static NotifyOnUnauthorizedTask newTask() {
    return new NotifyOnUnauthorizedTask();
  }

}
