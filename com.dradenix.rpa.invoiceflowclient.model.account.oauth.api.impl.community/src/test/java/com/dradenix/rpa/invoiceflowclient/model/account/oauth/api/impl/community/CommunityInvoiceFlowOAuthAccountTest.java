/*
 * Drives CommunityInvoiceFlowOAuthAccount.processInvoices against a loopback HTTP server that
 * plays the invoice service at the four paths built by configFor. The handler rejects with 401 any
 * request whose Authorization header is not exactly Bearer valid. Otherwise a GET returns the
 * current batch and empties it, and any other method is appended to received as path plus body.
 * The first test checks the filed files, the index entry under the user's home and the order of
 * feedback calls; the second checks that a rejected token reaches the failure listener.
 */
package com.dradenix.rpa.invoiceflowclient.model.account.oauth.api.impl.community;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.OAuth2Config;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommunityInvoiceFlowOAuthAccountTest {

    @TempDir
    Path folder;

    /**
     * Filled by the server's handler thread and read by the test; JUnit builds a fresh instance
     * for each test method, so each test starts with an empty list.
     */
    private final List<String> received = new ArrayList<>();
    private HttpServer invoiceService;
    /**
     * Stays null in the rejected-token test, which works only because the handler answers 401
     * before reading it.
     */
    private String batch;

    @BeforeEach
    void startInvoiceService() throws Exception {
        // Port 0 lets the system pick a free port, which configFor reads back through getAddress.
        invoiceService = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        invoiceService.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Stays empty for 401 and feedback answers, so those carry no body.
            byte[] answer = new byte[0];
            if (!"Bearer valid".equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.sendResponseHeaders(401, -1);
            } else {
                if (exchange.getRequestMethod().equals("GET")) {
                    answer = batch.getBytes(StandardCharsets.UTF_8);
                    // The batch is handed out once, so any later fetch in the same run gets an
                    // empty array.
                    batch = "[]";
                } else {
                    received.add(exchange.getRequestURI().getPath() + " " + body);
                }
                // HttpServer treats a length of 0 as chunked streaming, so an empty answer has to
                // use -1.
                exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            }
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        invoiceService.start();
    }

    @AfterEach
    void stopInvoiceService() {
        invoiceService.stop(0);
    }

    private OAuth2Config configFor(String id, String accessToken) {
        String url = "http://127.0.0.1:" + invoiceService.getAddress().getPort();
        // Arguments in order: account id, access token, refresh token, two values passed as they
        // are, then the retrieve, delivered, processed and error endpoints.
        return new OAuth2Config(id, accessToken, "refresh", "BE", "community", url + "/invoices",
                url + "/delivered", url + "/processed", url + "/error");
    }

    private String invoice(String id, String type, String filename, String content) {
        // A null content gives a JSON null attachment instead of a quoted Base64 string.
        String attachment = content == null ? "null"
                : '"' + Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)) + '"';
        // Backslashes in the temp path are doubled so Windows paths stay valid JSON; the fixed
        // invoice date makes the index folder predictable.
        return String.format("{\"id\":\"%s\",\"documentType\":\"%s\",\"targetLocation\":\"%s\","
                        + "\"attachmentFilename\":\"%s\",\"invoiceDate\":\"2026-03-07\",\"attachment\":%s}",
                id, type, folder.resolve("inbox").toString().replace("\\", "\\\\"), filename, attachment);
    }

    @Test
    void invoicesAreFiledIndexedAndConfirmedAndInvalidOnesReportedAsErrors() throws Exception {
        String accountId = UUID.randomUUID().toString();
        // Invoices 1 and 2 are valid, 3 has no attachment and 4 names a file one folder above the
        // inbox.
        batch = "[" + invoice("1", "INVOICE", "a.pdf", "first") + "," + invoice("2", "CREDIT_NOTE", "b.pdf", "second")
                + "," + invoice("3", "INVOICE", "c.pdf", null) + "," + invoice("4", "INVOICE", "../d.pdf", "escape") + "]";
        AtomicBoolean unauthorized = new AtomicBoolean();

        new CommunityInvoiceFlowOAuthAccount().processInvoices(configFor(accountId, "valid"), () -> unauthorized.set(true));

        assertEquals("first", Files.readString(folder.resolve("inbox/a.pdf")));
        assertEquals("second", Files.readString(folder.resolve("inbox/b.pdf")));
        assertFalse(Files.exists(folder.resolve("d.pdf")));
        // The index lives under the real user home, not the temp folder, in year, month and day
        // folders without leading zeros; the random account id keeps runs apart.
        Path index = Path.of(System.getProperty("user.home"), ".config", "synqup-community-index", accountId, "2026", "3", "7");
        assertTrue(Files.readString(index.resolve("b.pdf")).contains("\"documentTypeCode\":\"CREDIT_NOTE\""));
        // Feedback follows batch order: valid invoices go to delivered and invalid ones to error,
        // each body holding only id and documentType.
        assertEquals(List.of("/delivered {\"id\":\"1\",\"documentType\":\"INVOICE\"}",
                "/delivered {\"id\":\"2\",\"documentType\":\"CREDIT_NOTE\"}",
                "/error {\"id\":\"3\",\"documentType\":\"INVOICE\"}",
                "/error {\"id\":\"4\",\"documentType\":\"INVOICE\"}"), received);
        assertFalse(unauthorized.get());
    }

    @Test
    void aRejectedTokenNotifiesTheFailureListener() {
        AtomicBoolean unauthorized = new AtomicBoolean();

        new CommunityInvoiceFlowOAuthAccount().processInvoices(configFor("rejected", "expired"), () -> unauthorized.set(true));

        assertTrue(unauthorized.get());
    }
}
