/*
 * Checks RpaCloudSystemMonitor against a loopback HTTP server that records each request as method
 * and path. For /logs it also records the zip entry names, and for /health the Authorization
 * header and the body. The /health answer points the monitor at this server's /logs, so a health
 * report is followed by a log upload. Before each test, the installation id location is set to a
 * temp file and the app properties are built from a Gson-parsed monitor config whose
 * latest-version, health and boot endpoints all point at this server.
 */
package com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.impl.rpa.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradenix.rpa.invoiceflowclient.core.kernel.Kernel;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.AppProperties;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.OAuth2Config;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.SystemMonitorConfig;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.common.InstallationIdLoader;
import com.dradenix.rpa.invoiceflowclient.model.system.monitor.api.SystemMonitor;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RpaCloudSystemMonitorTest {

    @TempDir
    Path folder;

    private final List<String> received = new ArrayList<>();
    private final SystemMonitor systemMonitor = new RpaCloudSystemMonitor();
    private HttpServer monitor;
    private String base;
    private AppProperties appProperties;

    @BeforeEach
    void startMonitor() throws Exception {
        // InstallationIdLoader keeps its locations statically, so they are cleared and replaced
        // before each test to keep the id in the temp folder.
        InstallationIdLoader.clearPossibleLocations();
        InstallationIdLoader.addLiteralPath(folder.resolve("installation-id.json").toString());
        monitor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // base needs the bound port, so it is read after create and before the handler, which puts
        // it into the /health answer.
        base = "http://127.0.0.1:" + monitor.getAddress().getPort();
        monitor.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            String line = exchange.getRequestMethod() + " " + path;
            if (path.equals("/logs")) {
                // Only entry names are recorded, in the order the archive holds them.
                try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body))) {
                    for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                        line += " " + entry.getName();
                    }
                }
            } else if (path.equals("/health")) {
                line += " " + exchange.getRequestHeaders().getFirst("Authorization") + " " + new String(body, StandardCharsets.UTF_8);
            }
            received.add(line);
            // Only /health gets a body; every other path is answered with length -1 and no body.
            byte[] answer = (path.equals("/health") ? "{\"logsUploadUrl\":\"" + base + "/logs\"}" : "")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        monitor.start();
        // %1$s reuses base for every endpoint.
        SystemMonitorConfig systemMonitorConfig = new Gson().fromJson(String.format("{\"endpointLatestVersion\":\"%1$s/latest\","
                + "\"endpointsHealthCheckPing\":[\"%1$s/health\"],\"endpointsBootPing\":[\"%1$s/boot\"]}", base), SystemMonitorConfig.class);
        // The access token and the fifth value are what the health record is checked for below.
        OAuth2Config oAuth2Config = new OAuth2Config("jdoe", "t0k", "r", "BE", "Community BE", "a", "b", "c", "d");
        appProperties = new AppProperties("Invoice Flow", oAuth2Config, systemMonitorConfig);
    }

    @AfterEach
    void stopMonitor() {
        monitor.stop(0);
    }

    @Test
    void healthReportUploadsTheRequestedLogsAndTheUpdaterLeavesADevelopmentFolderAlone() throws Exception {
        // The log goes under the working directory, not the temp folder, so the file remains after
        // the test.
        Path log = Path.of(System.getProperty("user.dir"), "logs", "invoice-flow-client.log");
        Files.createDirectories(log.getParent());
        Files.writeString(log, "a log line");
        AtomicBoolean restartRequired = new AtomicBoolean();

        systemMonitor.verifyResources(appProperties, () -> restartRequired.set(true));

        String installationId = InstallationIdLoader.load().orElseThrow().getInstallationId();
        // The message argument prints the whole record when the assert fails.
        assertTrue(received.get(0).startsWith("PUT /health Bearer t0k {"), received.get(0));
        assertTrue(received.get(0).contains(installationId) && received.get(0).contains("Community BE"), received.get(0));
        // The upload holds the logs folder entry followed by the log file.
        assertEquals("PUT /logs logs/ logs/invoice-flow-client.log", received.get(1));
        // Outside an application folder (no version.txt three levels above the classes) the updater
        // fetches nothing and no restart is asked for.
        assertEquals(2, received.size());
        assertFalse(restartRequired.get());
    }

    @Test
    void bootAndUnauthorizedNotificationsCarryTheInstallationId() {
        // Installs on the shared kernel the endpoint that onOAuth2Unauthorized posts to, as the
        // assert below shows.
        Kernel.INSTANCE.installKernelMonitor(List.of(base + "/notification"));

        systemMonitor.onOAuth2Unauthorized(appProperties);
        systemMonitor.registerBoot();

        String installationId = InstallationIdLoader.load().orElseThrow().getInstallationId();
        // List order matches call order, and both posts carry the installation id as the last path
        // segment.
        assertEquals(List.of("POST /notification/" + installationId, "POST /boot/" + installationId), received);
    }
}
