/*
 * Checks WebResourceService end to end against a real HTTP server on the loopback interface,
 * started fresh before each test and stopped after it. The server's single handler records the
 * method, Authorization header, Content-Type header and body of the latest request into received.
 * It answers every path with "answer to <path>", with status 404 for /missing and 200 otherwise.
 * Tests call only the ResourceService interface and compare either the recorded line or the
 * returned status and content.
 */
package com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.impl.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.ResourceService;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.GetRequest;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.GetResult;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.KeyValuePair;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PostRequest;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PutRequest;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PutResult;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.RequestParameters;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.exception.ResourceException;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebResourceServiceTest {

    private final ResourceService resourceService = new WebResourceService();
    /**
     * Only the latest request is kept, so each assertion on it must come right after the call it
     * checks.
     */
    private final AtomicReference<String> received = new AtomicReference<>();
    private HttpServer server;

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which at reads back, so tests never clash over
        // a fixed port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A header that was not sent shows as null, which gives fixed strings such as "GET
            // Bearer t0k null " for a bodiless GET.
            received.set(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Authorization")
                    + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
            byte[] answer = ("answer to " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            // The length is given up front, so the client reads exactly the answer bytes.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    /**
     * Builds parameters aimed at the running server's port; with no pairs given, the request
     * carries no extra headers.
     */
    private RequestParameters at(String path, KeyValuePair... keyValuePairs) {
        return RequestParameters.newBuilder()
                .withEndpoint("http://127.0.0.1:" + server.getAddress().getPort() + path)
                .withKeyValuePairs(keyValuePairs)
                .build();
    }

    @Test
    void fetchSavesTheBodyToAFileAndGetSendsTheHeaders() throws Exception {
        File fetched = resourceService.fetch(at("/config.json"));
        assertEquals("answer to /config.json", Files.readString(fetched.toPath()));
        // fetch leaves its temp file to the caller, so the test deletes it.
        fetched.delete();

        GetResult result = resourceService.get(new GetRequest(at("/items", KeyValuePair.authorizationBearerFor("t0k"))));
        assertEquals(200, result.getResultCode());
        assertEquals("answer to /items", result.getContent());
        assertEquals("GET Bearer t0k null ", received.get());
    }

    @Test
    void putAndPostSendTheirPayloads(@TempDir Path folder) throws Exception {
        Path zip = Files.writeString(folder.resolve("logs.zip"), "zip bytes");

        // The file's bytes become the body, not its path, as the recorded "zip bytes" shows.
        PutResult result = resourceService.put(new PutRequest(at("/upload", KeyValuePair.CONTENT_TYPE_ZIP), zip.toFile()));
        assertEquals(PutResult.OK, result);
        assertEquals("answer to /upload", result.getContent());
        assertEquals("PUT null application/zip zip bytes", received.get());

        assertEquals(200, resourceService.post(new PostRequest(at("/feedback", KeyValuePair.CONTENT_TYPE_JSON), "{}")).getResultCode());
        assertEquals("POST null application/json {}", received.get());
    }

    @Test
    void errorStatusesAreReturnedButFailAFetchAndUnreachableHostsBecomeResourceExceptions() throws Exception {
        // get returns the 404 as a value, while fetch turns the same response into an exception.
        assertEquals(404, resourceService.get(new GetRequest(at("/missing"))).getResultCode());
        assertThrows(ResourceException.class, () -> resourceService.fetch(at("/missing")));
        // Once the server is down, the post below fails to connect; the put fails even earlier
        // because its file does not exist.
        server.stop(0);
        assertThrows(ResourceException.class, () -> resourceService.post(new PostRequest(at("/gone"))));
        assertThrows(ResourceException.class, () -> resourceService.put(new PutRequest(at("/x"), new File("/no/such/file"))));
    }
}
