/*
 * Runs one health-check round. It loads or creates the installation id and takes a system usage
 * sample. When the configuration is valid and OAuth2-based, it PUTs one JSON health payload with a
 * bearer token to every configured health endpoint. The round is NO_ACTION_REQUIRED if at least
 * one endpoint answers OK, FAILED otherwise, and SKIPPED when there is no valid config or token.
 * An OK response may carry a logs upload URL, and then the logs are zipped and uploaded before the
 * next endpoint is tried.
 */
package com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.health;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.AppProperties;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.OAuth2Config;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.common.InstallationId;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.common.InstallationIdLoader;
import com.dradenix.rpa.invoiceflowclient.core.versioning.AppVersion;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.KeyValuePair;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PutRequest;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PutResult;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.RequestParameters;
import com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.SystemMonitorTask;
import com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.SystemMonitorTaskOutcome;
import com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.system.io.SystemUsageSample;
import com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud.internal.util.ServiceLoaderUtil;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubmitSampleTask implements SystemMonitorTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(SubmitSampleTask.class);

    private static final String PARSING_PLATFORM = "Parsing";
    private static final String UNKNOWN_PLATFORM = "Unknown";

    private SubmitSampleTask() {
    }

    /**
     * Any exception while loading the installation id, sampling or submitting becomes FAILED, so
     * the caller never sees it.
     */
    @Override
    public SystemMonitorTaskOutcome run(AppProperties appProperties) {
        try {
            final InstallationId installationId =
                    InstallationIdLoader.loadOrCreate(appProperties.getSystemMonitorConfig().getEndpointsBootPing());
            SystemUsageSample sample = takeSystemUsageSample();
            return submitApplicationDetailsAndGetLatestMetadata(appProperties, sample, installationId);
        } catch (Exception e) {
            LOGGER.error("Can't run health check task", e);
            return SystemMonitorTaskOutcome.FAILED;
        }
    }

    private SystemUsageSample takeSystemUsageSample() {
        LOGGER.info("Taking system usage sample...");
        SystemUsageSample sample = SystemUsageSample.take();
        LOGGER.info("{}", sample);
        return sample;
    }

    private SystemMonitorTaskOutcome submitApplicationDetailsAndGetLatestMetadata(AppProperties appProperties,
                                                                                  SystemUsageSample sample,
                                                                                  InstallationId installationId) {
        LOGGER.info("Submitting application details to cloud...");
        // A token exists only for OAuth2-based configuration, so any other configuration ends in
        // SKIPPED even when the monitor config itself is valid.
        final Optional<KeyValuePair> tokenByConfig = getTokenByConfig(appProperties);
        if (appProperties.hasValidSystemMonitorConfig() && tokenByConfig.isPresent()) {
            // Forms the OS description as name and version, followed by the architecture in
            // parentheses.
            String systemDetails = String.format("%s %s (%s)",
                    SystemUtils.OS_NAME,
                    SystemUtils.OS_VERSION,
                    SystemUtils.OS_ARCH
            );

            // One payload is built and shared by all endpoints, so each endpoint receives the same
            // JSON.
            final HealthPayload payload =
                    HealthPayload.newBuilder()
                            .withSystemUsageSample(sample)
                            .withCurrentVersion(AppVersion.INSTANCE.get())
                            .withOs(systemDetails)
                            .withInstallationId(installationId.getInstallationId())
                            .withPlatform(getPlatform(appProperties).orElse(UNKNOWN_PLATFORM))
                            .build();

            List<SystemMonitorTaskOutcome> outcome = Lists.newArrayList();

            // Endpoints are tried one after another. A failure at one endpoint does not stop the
            // rest, because submit returns FAILED instead of throwing.
            for (String endpoint : appProperties.getSystemMonitorConfig().getEndpointsHealthCheckPing()) {
                outcome.add(submit(tokenByConfig.get(), endpoint, payload, KeyValuePair.ACCEPT_JSON,
                        KeyValuePair.CONTENT_TYPE_JSON));
            }

            // Success at any single endpoint wins. Outcomes FAILED and NO_ACTION_REQUIRED give
            // NO_ACTION_REQUIRED, all FAILED gives FAILED, and an empty endpoint list also gives
            // FAILED.
            return outcome.stream()
                    .filter(e -> e == SystemMonitorTaskOutcome.NO_ACTION_REQUIRED)
                    .findAny()
                    .orElse(SystemMonitorTaskOutcome.FAILED);
        } else {
            LOGGER.warn("No valid config present, cannot submit application data");
            return SystemMonitorTaskOutcome.SKIPPED;
        }
    }

    /**
     * Returns NO_ACTION_REQUIRED only when the PUT result equals PutResult.OK. Any other result,
     * or any exception (including one from building the request), yields FAILED and is logged with
     * the endpoint.
     */
    private SystemMonitorTaskOutcome submit(KeyValuePair tokenByConfig,
                                            String healthEndpoint,
                                            HealthPayload payload,
                                            KeyValuePair acceptJson,
                                            KeyValuePair contentTypeJson) {
        try {
            final PutRequest putRequest = new PutRequest(
                    RequestParameters.newBuilder()
                            .withEndpoint(healthEndpoint)
                            .withKeyValuePairs(tokenByConfig, acceptJson, contentTypeJson)
                            .build(),
                    payload.asString()
            );

            final PutResult putResult =
                    ServiceLoaderUtil.getResourceService().put(putRequest);

            if (!putResult.equals(PutResult.OK)) {
                LOGGER.warn("Got unexpected response while submitting application details: {}", putResult);
                return SystemMonitorTaskOutcome.FAILED;
            } else {
                // Runs after every OK response, so if two endpoints both return an upload URL the
                // logs are zipped and sent twice. Its errors are caught inside and do not change
                // this endpoint's outcome.
                uploadLogsIfNeeded(putResult);
                return SystemMonitorTaskOutcome.NO_ACTION_REQUIRED;
            }
        } catch (Exception e) {
            LOGGER.error(String.format("Can't run health check for given endpoint '%s'", healthEndpoint), e);
            return SystemMonitorTaskOutcome.FAILED;
        }
    }

    /**
     * Reads the response body as JSON for a logsUploadUrl. A non-OK result, a blank body or a
     * blank URL means nothing is uploaded, and parse or upload errors are only logged.
     */
    private void uploadLogsIfNeeded(PutResult putResult) {
        try {
            if (!putResult.equals(PutResult.OK)) {
                return;
            }

            final String content = putResult.getContent();
            if (StringUtils.isBlank(content)) {
                return;
            }

            final HealthPutResult result = new Gson().fromJson(content, HealthPutResult.class);
            final String logsUploadUrl = result.getLogsUploadUrl();

            if (StringUtils.isNotBlank(logsUploadUrl)) {
                uploadLogs(logsUploadUrl);
            }
        } catch (Exception e) {
            LOGGER.error("Can't upload logs", e);
        }
    }

    private void uploadLogs(String logsUploadUrl) {
        LOGGER.info("Logs are being requested, uploading...");
        // Builds a fresh collector for each request, so its seven-day cutoff is measured from this
        // moment. upload runs synchronously on the calling thread.
        LogCollector.newBuilder()
                .withLogsUploadUrl(logsUploadUrl)
                .build()
                .upload();
    }

    /**
     * Wraps the OAuth2 access token as a bearer authorization header. This expects getOAuth2Config
     * to yield a value whenever the config is OAuth2-based.
     */
    private Optional<KeyValuePair> getTokenByConfig(AppProperties appProperties) {
        if (appProperties.isOAuth2ConfigBased()) {
            return Optional.of(KeyValuePair.authorizationBearerFor(appProperties.getOAuth2Config()
                    .get()
                    .getAccessToken()));
        }

        return Optional.empty();
    }

    /**
     * A null community name becomes empty, which the caller replaces with Unknown. Configurations
     * not based on OAuth2 report Parsing.
     */
    private Optional<String> getPlatform(AppProperties appProperties) {
        if (appProperties.isOAuth2ConfigBased()) {
            return Optional.ofNullable(appProperties.getOAuth2Config()
                    .get()
                    .getCommunityName());
        } else {
            return Optional.of(PARSING_PLATFORM);
        }
    }

    public static SubmitSampleTask newTask() {
        return new SubmitSampleTask();
    }

}
