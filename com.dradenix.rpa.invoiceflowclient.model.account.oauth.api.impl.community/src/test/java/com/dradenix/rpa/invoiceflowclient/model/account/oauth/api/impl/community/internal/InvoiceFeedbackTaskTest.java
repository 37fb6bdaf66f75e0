/*
 * Runs one InvoiceFeedbackTask against a loopback server that records the bodies posted to
 * /processed. Two index entries are written through InvoiceIndex for the same account and index
 * folder. One points at a file that was never created, the other at a file that exists. The task
 * is expected to post processed feedback only for the missing file and to delete only that entry,
 * leaving the other in place.
 */
package com.dradenix.rpa.invoiceflowclient.model.account.oauth.api.impl.community.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.OAuth2Config;
import com.dradenix.rpa.invoiceflowclient.model.invoice.util.index.InvoiceIndex;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InvoiceFeedbackTaskTest {

    @Test
    void pickedUpInvoicesAreConfirmedAndTheirIndexRemovedWhileOthersWait(@TempDir Path folder) throws Exception {
        List<String> received = new ArrayList<>();
        // Only /processed has a handler, so a call to any other path gets HttpServer's 404 and is
        // not recorded.
        HttpServer invoiceService = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        invoiceService.createContext("/processed", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        invoiceService.start();
        String url = "http://127.0.0.1:" + invoiceService.getAddress().getPort();
        OAuth2Config config = new OAuth2Config("account", "token", "refresh", "BE", "community",
                url + "/invoices", url + "/delivered", url + "/processed", url + "/error");

        // Never written: a missing file is what counts as picked up.
        Path pickedUp = folder.resolve("picked-up.pdf");
        Path waiting = Files.writeString(folder.resolve("waiting.pdf"), "still here");
        String index = folder.resolve("index").toString();
        File pickedUpIndex = writeIndex(index, pickedUp, "7", "CREDIT_NOTE");
        File waitingIndex = writeIndex(index, waiting, "8", "INVOICE");

        try {
            new InvoiceFeedbackTask(config, index).run();
        } finally {
            invoiceService.stop(0);
        }

        assertEquals(List.of("{\"id\":\"7\",\"documentType\":\"CREDIT_NOTE\"}"), received);
        assertFalse(pickedUpIndex.exists());
        assertTrue(waitingIndex.exists());
    }

    private File writeIndex(String index, Path invoiceFile, String id, String type) throws Exception {
        // Backslashes are doubled to keep Windows paths valid JSON; the id and type are the values
        // the assert expects back in the feedback body.
        String payload = String.format("{\"documentId\":\"%s\",\"documentTypeCode\":\"%s\",\"location\":\"%s\"}",
                id, type, invoiceFile.toString().replace("\\", "\\\\"));
        // write returns the index file it created, whose existence the asserts check.
        return InvoiceIndex.forAccount("account", index).write(invoiceFile.toFile(), "20260307", payload);
    }
}
