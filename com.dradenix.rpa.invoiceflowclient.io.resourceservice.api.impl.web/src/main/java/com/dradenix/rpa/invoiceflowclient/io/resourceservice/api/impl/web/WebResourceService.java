/*
 * Exchanges resources over HTTP with the JDK HTTP client. fetch saves the response body to a
 * temporary file; get, put, post and patch return the status code and, where the result type holds
 * it, the body, whatever the status, so callers can judge it. The request parameters' key-value pairs
 * are sent as headers. An I/O failure, and for fetch a non-2xx status, becomes a ResourceException.
 * The endpoint, headers and status go into the logging MDC while a request runs.
 */
package com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.impl.web;

import static com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.impl.web.LoggerMdcConstants.LOGGER_MDC_DOWNLOAD_LOCATION;
import static com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.impl.web.LoggerMdcConstants.LOGGER_MDC_HTTP_RESPONSE_CODE;
import static com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.impl.web.LoggerMdcConstants.LOGGER_MDC_KEY_VALUES;
import static com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.impl.web.LoggerMdcConstants.LOGGER_MDC_PAYLOAD;
import static com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.impl.web.LoggerMdcConstants.LOGGER_MDC_REMOTE_LOCATION;

import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.ResourceService;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.GetRequest;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.GetResult;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.KeyValuePair;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PatchRequest;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PatchResult;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PostRequest;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PostResult;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PutRequest;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PutResult;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.RequestParameters;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.exception.ResourceException;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.impl.web.resource.RequestMethod;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublisher;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandler;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class WebResourceService implements ResourceService {

    private static final Logger LOGGER = LoggerFactory.getLogger(WebResourceService.class);

    /**
     * Used twice: as the client's connect timeout and as each request's timeout, so a request also
     * waits up to 60 seconds for its response.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(60);

    /**
     * One client per service instance, reused for every request; NORMAL follows redirects except
     * from HTTPS to HTTP.
     */
    private final HttpClient httpClient = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .connectTimeout(TIMEOUT)
            .build();

    @Override
    public File fetch(RequestParameters requestParameters) throws ResourceException {
        try {
            // The body goes to a new temporary file that the caller owns on success and must
            // delete; nothing removes it on exit.
            Path downloadLocation = Files.createTempFile("resource", ".tmp");
            MDC.put(LOGGER_MDC_DOWNLOAD_LOCATION, downloadLocation.toString());
            try {
                // BodyHandlers.ofFile writes the body into the temp file whatever the status, so
                // the status can only be checked afterwards.
                int statusCode = send(RequestMethod.GET, requestParameters, BodyPublishers.noBody(),
                        BodyHandlers.ofFile(downloadLocation)).statusCode();
                // Only 2xx counts as a download; a 404, for example, throws, and the file holding
                // the error page is deleted.
                if (statusCode < 200 || statusCode > 299) {
                    throw new ResourceException(String.format("Unexpected HTTP status %d for GET request to '%s'",
                            statusCode, requestParameters.getEndpoint()));
                }
            } catch (ResourceException e) {
                // Reached both by the status failure above and by any wrapped I/O failure from
                // send, so a failed fetch leaves no temp file behind.
                Files.deleteIfExists(downloadLocation);
                throw e;
            }
            return downloadLocation.toFile();
        } catch (IOException e) {
            // Covers failures to create or delete the temp file.
            throw asResourceException(e);
        } finally {
            // Only the download location is cleared here, because send clears its own keys.
            MDC.remove(LOGGER_MDC_DOWNLOAD_LOCATION);
        }
    }

    @Override
    public GetResult get(GetRequest getRequest) throws ResourceException {
        HttpResponse<String> response = send(RequestMethod.GET, getRequest.getRequestParameters(),
                BodyPublishers.noBody(), BodyHandlers.ofString());
        return new GetResult(response.statusCode(), response.body());
    }

    @Override
    public PutResult put(PutRequest putRequest) throws ResourceException {
        // When the request carries a payload file, that file is streamed as the body and the text
        // payload is ignored.
        HttpResponse<String> response = send(RequestMethod.PUT, putRequest.getRequestParameters(),
                publisherOf(putRequest.getPayload(), putRequest.getPayloadAsFile()), BodyHandlers.ofString());
        return new PutResult(response.statusCode(), response.body());
    }

    @Override
    public PostResult post(PostRequest postRequest) throws ResourceException {
        // The response body is read as a string but dropped; only the status reaches the caller.
        HttpResponse<String> response = send(RequestMethod.POST, postRequest.getRequestParameters(),
                publisherOf(postRequest.getPayload(), null), BodyHandlers.ofString());
        return new PostResult(response.statusCode());
    }

    @Override
    public PatchResult patch(PatchRequest patchRequest) throws ResourceException {
        // Sends an empty body, so a patch carries only its URL and headers.
        HttpResponse<String> response = send(RequestMethod.PATCH, patchRequest.getRequestParameters(),
                BodyPublishers.noBody(), BodyHandlers.ofString());
        return new PatchResult(response.statusCode());
    }

    /**
     * Called while send's arguments are evaluated, so the payload key it puts in the MDC is still
     * set during send and is removed in send's finally.
     */
    private BodyPublisher publisherOf(String payload, File payloadAsFile) throws ResourceException {
        // Logs the file's path, not its content, when a file is given.
        MDC.put(LOGGER_MDC_PAYLOAD, payloadAsFile != null ? payloadAsFile.getAbsolutePath() : payload);
        try {
            if (payloadAsFile != null) {
                return BodyPublishers.ofFile(payloadAsFile.toPath());
            }
            // Null text means no body at all, which differs from a body holding an empty string.
            return payload == null ? BodyPublishers.noBody() : BodyPublishers.ofString(payload);
        } catch (FileNotFoundException e) {
            // send never runs for a missing file, so the key must be cleared here or it would stay
            // in this thread's logging context.
            MDC.remove(LOGGER_MDC_PAYLOAD);
            throw asResourceException(e);
        }
    }

    private <T> HttpResponse<T> send(RequestMethod method, RequestParameters requestParameters,
                                     BodyPublisher bodyPublisher, BodyHandler<T> bodyHandler) throws ResourceException {
        MDC.put(LOGGER_MDC_REMOTE_LOCATION, requestParameters.getEndpoint());
        // Relies on KeyValuePair.toString leaving out values, so only header names are logged,
        // never tokens.
        MDC.put(LOGGER_MDC_KEY_VALUES, requestParameters.getKeyValuePairs().toString());
        try {
            // A malformed or non-HTTP endpoint makes URI.create or newBuilder throw
            // IllegalArgumentException, which is caught below.
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(requestParameters.getEndpoint()))
                    .timeout(TIMEOUT)
                    .method(method.name(), bodyPublisher);
            for (KeyValuePair keyValuePair : requestParameters.getKeyValuePairs()) {
                // Adds rather than replaces, so two pairs with the same key both go out;
                // restricted header names make the builder throw IllegalArgumentException.
                builder.header(keyValuePair.getKey(), keyValuePair.getValue());
            }

            LOGGER.debug("Sending {} request...", method);
            // Blocks until the body handler has finished, so for fetch the file is complete when
            // this returns.
            HttpResponse<T> response = httpClient.send(builder.build(), bodyHandler);
            // Put only after the response arrives, so that the debug line below logs the status.
            MDC.put(LOGGER_MDC_HTTP_RESPONSE_CODE, String.valueOf(response.statusCode()));

            LOGGER.debug("Request done");
            return response;
        } catch (IOException | IllegalArgumentException e) {
            throw asResourceException(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers up the stack still see the interruption.
            Thread.currentThread().interrupt();
            throw asResourceException(e);
        } finally {
            // Clears every key that send or publisherOf set, also on failure, so a reused thread
            // does not carry a previous request's context.
            MDC.remove(LOGGER_MDC_HTTP_RESPONSE_CODE);
            MDC.remove(LOGGER_MDC_KEY_VALUES);
            MDC.remove(LOGGER_MDC_REMOTE_LOCATION);
            MDC.remove(LOGGER_MDC_PAYLOAD);
        }
    }

    private ResourceException asResourceException(Exception e) {
        if (e instanceof ResourceException) {
            // Passed through unchanged so that a ResourceException is never wrapped twice.
            return (ResourceException) e;
        }
        // Keeps the original exception as the cause, for example a ConnectException for a refused
        // connection, and puts its message into the new text.
        return new ResourceException("Can't exchange resource: " + e.getMessage(), e);
    }
}
