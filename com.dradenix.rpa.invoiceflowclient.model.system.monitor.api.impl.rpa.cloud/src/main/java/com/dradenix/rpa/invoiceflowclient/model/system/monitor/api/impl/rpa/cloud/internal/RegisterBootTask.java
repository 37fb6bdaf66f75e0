/*
 * Announces an application boot to each boot endpoint stored with the installation id, and only
 * when such an id already exists with a boot endpoint. Each endpoint gets a JSON POST through the
 * ResourceService found by ServiceLoaderUtil. The combined outcome is NO_ACTION_REQUIRED if any
 * endpoint answered OK, FAILED if none did, and SKIPPED when there is nothing to register. Its run
 * takes no properties, so it stands apart from SystemMonitorTask.
 */
package com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal;

import static com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.KeyValuePair.ACCEPT_JSON;
import static com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.KeyValuePair.CONTENT_TYPE_JSON;
import static com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PostResult.OK;
import static com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.SystemMonitorTaskOutcome.FAILED;
import static com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.SystemMonitorTaskOutcome.NO_ACTION_REQUIRED;
import static com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.SystemMonitorTaskOutcome.SKIPPED;

import com.google.common.collect.Lists;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.common.InstallationId;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.common.InstallationIdLoader;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.KeyValuePair;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PostRequest;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PostResult;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.RequestParameters;
import com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.util.ServiceLoaderUtil;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterBootTask {

  private static final Logger LOGGER = LoggerFactory.getLogger(RegisterBootTask.class);

  private RegisterBootTask() {
  }

  public SystemMonitorTaskOutcome run() {
    return sendBootRegistration();
  }

  private SystemMonitorTaskOutcome sendBootRegistration() {
    // load is used rather than loadOrCreate, so no id is created here. A missing id is logged as a
    // user who has never logged in.
    final Optional<InstallationId> installationId = InstallationIdLoader.load();
    if (installationId.isPresent() && installationId.get().hasBootEndpoint()) {
      return sendBootRegistration(installationId.get());
    }
    LOGGER.info("Skipping boot registration as the user never logged in before");
    return SKIPPED;
  }

  private SystemMonitorTaskOutcome sendBootRegistration(final InstallationId installationId) {
    final List<SystemMonitorTaskOutcome> outcomes = Lists.newArrayList();
    // Every endpoint is posted to; there is no early exit after the first success.
    for (final String endpoint : installationId.getBootEndpoints()) {
      outcomes.add(sendBootRegistration(endpoint, ACCEPT_JSON, CONTENT_TYPE_JSON));
    }
    // For example, [FAILED, NO_ACTION_REQUIRED] gives NO_ACTION_REQUIRED, [FAILED, FAILED] gives
    // FAILED, and an empty list also gives FAILED.
    return outcomes.stream().filter(outcome -> outcome == NO_ACTION_REQUIRED)
        .findAny().orElse(FAILED);
  }

  private SystemMonitorTaskOutcome sendBootRegistration(final String uri,
      final KeyValuePair acceptJson, final KeyValuePair contentTypeJson) {
    // Exceptions become FAILED for this endpoint only, so the loop over the other endpoints keeps
    // going.
    try {
      PostRequest postRequest = new PostRequest(
          RequestParameters.newBuilder().withEndpoint(uri).withKeyValuePairs(acceptJson, contentTypeJson).build());
      PostResult postResult = ServiceLoaderUtil.getResourceService().post(postRequest);
      if (postResult.equals(OK)) {
        LOGGER.info("Successfully sent boot registration");
        return NO_ACTION_REQUIRED;
      }
      // A non-OK result falls through to FAILED, just like a thrown exception.
      LOGGER.warn("Got unexpected response while submitting boot registration: {}", postResult);
    } catch (final Exception e) {
      LOGGER.warn("Cannot send boot registration", e);
    }
    return FAILED;
  }

  public static RegisterBootTask newTask() {
    return new RegisterBootTask();
  }

}
